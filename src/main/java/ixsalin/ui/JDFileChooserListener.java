package ixsalin.ui;

import java.io.File;

/**
 * A listener for events from the components of the JDFileChooser class.
 */
public interface JDFileChooserListener {

    /**
     * Respond to a request to cancel and do nothing to a filename
     */
    public void doCancel();

    /**
     * Respond to a request to approve the specified file
     */
    public void doApprove(File file);
}
