package kul.cs.liir.muse.amuse.editor;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class DefaultPerspective implements IPerspectiveFactory {

    public DefaultPerspective() {
    }

    /**
     * This is the method that will be called to initialize the initial layout and viewers.
     */		
    public void createInitialLayout(IPageLayout layout) {
        // The layout is fixed, so users cannot rearrange or close its views.
        layout.setEditorAreaVisible(true);
        layout.setFixed(true);
    }

}
