package com.synolin.applecard.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.TransferHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Makes a component a drop target for files: each dropped file is passed to handleFile. An
 * IOException from handleFile is logged and the other files are still handled.
 */
public abstract class FileDropHandler extends TransferHandler {
    private static final Logger LOGGER = LogManager.getLogger(FileDropHandler.class);

    @Override
    public boolean canImport(TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }

        List<?> files;
        try {
            files = (List<?>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
        } catch (UnsupportedFlavorException | IOException e) {
            LOGGER.error(e.getMessage(), e);
            return false;
        }

        for (Object file : files) {
            try {
                handleFile((File) file);
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        return true;
    }

    public abstract void handleFile(File file) throws IOException;
}
