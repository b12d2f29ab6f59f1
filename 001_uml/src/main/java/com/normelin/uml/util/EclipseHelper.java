package com.normelin.uml.util;

import com.normelin.uml.FeatureActivator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

/**
 * Static helpers for the Eclipse platform: extension registry, adapters, display thread and the
 * names of resource event constants.
 */
public final class EclipseHelper {

    private static final Logger LOG = FeatureActivator.logger(EclipseHelper.class);

    private EclipseHelper() {
    }

    /**
     * Creates the executable extension named by the "class" attribute of every element called
     * element of the extensions to extensionPoint, in registry order. Elements whose class cannot
     * be created or is not a type are logged and left out; an unknown extension point gives an
     * empty list.
     */
    public static <T> List<T> findExtensions(String extensionPoint, String element, Class<T> type) {
        List<T> result = new ArrayList<T>();
        IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(extensionPoint);
        if (point == null) {
            LOG.warning("extension point " + extensionPoint + " not found");
            return result;
        }
        for (IConfigurationElement configurationElement : point.getConfigurationElements()) {
            if (!element.equals(configurationElement.getName())) {
                continue;
            }
            try {
                Object extension = configurationElement.createExecutableExtension("class");
                if (type.isInstance(extension)) {
                    result.add(type.cast(extension));
                } else {
                    LOG.warning(extensionPoint + ": " + extension.getClass().getName() + " of "
                            + configurationElement.getContributor().getName() + " is not a " + type.getName());
                }
            } catch (CoreException e) {
                LOG.log(Level.WARNING, extensionPoint + ": cannot create " + configurationElement.getAttribute("class")
                        + " of " + configurationElement.getContributor().getName(), e);
            }
        }
        return result;
    }

    /**
     * The adaptable itself if it is a T, else its adapter to T (through IAdaptable or the adapter
     * manager); null if there is none or adaptable is null.
     */
    public static <T> T getAdapter(Object adaptable, Class<T> adapter) {
        if (adaptable == null) {
            return null;
        }
        return Adapters.adapt(adaptable, adapter);
    }

    /**
     * Runs the runnable in the display thread and waits for it; runs it at once when called from
     * that thread.
     */
    public static void syncInDisplayThread(Runnable runnable) {
        Display display = Display.getCurrent();
        if (display != null) {
            runnable.run();
        } else {
            Display.getDefault().syncExec(runnable);
        }
    }

    /**
     * Name of a build kind of {@link IncrementalProjectBuilder} (0 for events outside a build).
     */
    public static String buildKind(int buildKind) {
        switch (buildKind) {
        case 0:
            return "NONE";
        case IncrementalProjectBuilder.FULL_BUILD:
            return "FULL_BUILD";
        case IncrementalProjectBuilder.AUTO_BUILD:
            return "AUTO_BUILD";
        case IncrementalProjectBuilder.INCREMENTAL_BUILD:
            return "INCREMENTAL_BUILD";
        case IncrementalProjectBuilder.CLEAN_BUILD:
            return "CLEAN_BUILD";
        default:
            return "UNKNOWN(" + buildKind + ")";
        }
    }

    /**
     * Name of an {@link IResourceChangeEvent} type.
     */
    public static String eventType(int eventType) {
        switch (eventType) {
        case IResourceChangeEvent.POST_CHANGE:
            return "POST_CHANGE";
        case IResourceChangeEvent.PRE_CLOSE:
            return "PRE_CLOSE";
        case IResourceChangeEvent.PRE_DELETE:
            return "PRE_DELETE";
        case IResourceChangeEvent.PRE_BUILD:
            return "PRE_BUILD";
        case IResourceChangeEvent.POST_BUILD:
            return "POST_BUILD";
        case IResourceChangeEvent.PRE_REFRESH:
            return "PRE_REFRESH";
        default:
            return "UNKNOWN(" + eventType + ")";
        }
    }
}
