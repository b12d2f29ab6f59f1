/*
 * Lists the selectable automatic routers; createRouter() builds an instance of the constant's
 * class through ReflectionHelper.
 */
package com.normelin.uml.view;

import com.normelin.uml.util.ReflectionHelper;

public enum RouterType {
    FAN(FanRouter.class),
    MANHATTAN(ManhattanRouter.class);

    private final Class<? extends AutomaticRouter> routerClass;

    RouterType(Class<? extends AutomaticRouter> routerClass) {
        this.routerClass = routerClass;
    }

    public AutomaticRouter createRouter() {
        return ReflectionHelper.newInstance(routerClass);
    }
}
