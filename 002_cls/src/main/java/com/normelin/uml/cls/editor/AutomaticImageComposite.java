/*
 * Shows a check box and a read-only drop-down of image types side by side and keeps them in step
 * with a Diagram's automatic image setting. setDiagram copies the diagram's setting into the
 * widgets, and diagram() writes the widgets back into that same Diagram object and returns it. The
 * drop-down lists every ImageType in declaration order, so a list index equals the type's ordinal;
 * both directions rely on that.
 */
package com.normelin.uml.cls.editor;

import com.normelin.uml.controller.action.ImageType;
import com.normelin.uml.model.diagram.Diagram;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Controls whether and how an automatic image is saved whenever the model or
 * diagram is saved.
 */
public class AutomaticImageComposite extends Composite {
	private final Button automaticImageCheckbox;
	private final Combo automaticFileTypeCombo;
	private Diagram diagram;
	
	public AutomaticImageComposite(Composite parent, Diagram diagram) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.horizontalSpan = 2;
		setLayoutData(gridData);
		
		automaticImageCheckbox = new Button(this, SWT.CHECK);
		automaticImageCheckbox.setText("Save Image with Diagram as");
		automaticImageCheckbox.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		automaticImageCheckbox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public void widgetSelected(SelectionEvent e) {
				// Unchecking disables the drop-down. Checking with nothing chosen picks PNG, so
				// diagram() never reads index -1 while the box is checked.
				automaticFileTypeCombo.setEnabled(automaticImageCheckbox.getSelection());
				if (automaticImageCheckbox.getSelection() && automaticFileTypeCombo.getSelectionIndex() == -1) {
					automaticFileTypeCombo.select(ImageType.PNG.ordinal());
				}
			}
		});
		
		automaticFileTypeCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		automaticFileTypeCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		ImageType[] fileTypes = ImageType.values();
		String[] items = new String[fileTypes.length];	
		for (int i = 0; i < fileTypes.length; i++) {
			items[i] = fileTypes[i].name;
		}
		automaticFileTypeCombo.setItems(items);
		
		setDiagram(diagram);
		// Setting the check box in code does not fire its selection listener, so the drop-down's
		// enabled state has to be set here by hand.
		automaticFileTypeCombo.setEnabled(automaticImageCheckbox.getSelection());
	}
	
	public Diagram diagram() {
		if (!automaticImageCheckbox.getSelection()) {
			// An unchecked box clears the setting to null, whatever the drop-down still shows.
			diagram.setAutomaticImage(null);
		} else {
			diagram.setAutomaticImage(ImageType.values()[automaticFileTypeCombo.getSelectionIndex()]);
		}
		return diagram;
	}
	
	public void setDiagram(Diagram diagram) {
		this.diagram = diagram;
		automaticImageCheckbox.setSelection(diagram.automaticImage() != null);
		if (diagram.automaticImage() != null) {
			automaticFileTypeCombo.select(diagram.automaticImage().ordinal());
		}
	}
}
