/*
 * Static helpers that position a chooser before it opens and adjust or check the path picked
 * afterwards. The save and load setups choose a starting directory from a proposed file or,
 * failing that, from the last used directory. prepExtension and checkFilePath act on a chosen
 * file, and updateDirectoryPathValue copies a chosen directory into a string model.
 */
package com.meldavex.rx.xmanager.present.file;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FilePathError;
import com.meldavex.rx.messages.general.FilePathIsDirectoryError;
import com.meldavex.rx.util.path.PathPolicy;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * Utility class to prep a JFileChooser for a typical use case.
 */
public class FileChooserUtil {
    private FileChooserUtil() {
    }

    public static String getDefaultSaveFolder() {
        return PathPolicy.getInstance().getDefaultDataDirectory().getAbsolutePath();
    }

    /**
     * A blank or whitespace-only proposal falls back to lastUsedDir. An empty lastUsedDir passes
     * null, so the chooser opens in its default directory.
     */
    public static void setupFileSave(IFileChooser fc, @Nullable String lastUsedDir, @Nullable String proposedFile) {
        if (proposedFile == null || proposedFile.trim().isEmpty()) {
            if (lastUsedDir == null || lastUsedDir.isEmpty()) {
                fc.setCurrentDirectory(null);
            } else {
                File file = new File(lastUsedDir);
                fc.setCurrentDirectory(file);
            }
        } else {
            File file = new File(proposedFile.trim());
            File dir = file;
            // For "out/report.txt", which is not a directory, the chooser opens in "out". A bare
            // "report.txt" has no parent, so lastUsedDir is used if it is set.
            if (!dir.isDirectory()) {
                dir = file.getParentFile();
                if (dir == null && lastUsedDir != null) {
                    dir = new File(lastUsedDir);
                }
            }
            fc.setCurrentDirectory(dir);

            if (file.exists() && file.isFile()) {
                fc.setSelectedFile(file);
            } else {
                // A file that does not exist yet is offered by name only, so the name box is
                // prefilled while the directory comes from setCurrentDirectory above.
                fc.setSelectedFile(new File(file.getName()));
            }
        }
    }

    public static void setupFileLoad(IFileChooser fc, @Nullable String lastUsedDir, @Nullable String proposedFile) {
        if (proposedFile == null || proposedFile.trim().isEmpty()) {
            if (lastUsedDir == null || lastUsedDir.isEmpty()) {
                fc.setCurrentDirectory(null);
            } else {
                File file = new File(lastUsedDir);
                fc.setCurrentDirectory(file);
            }
        } else {
            File file = new File(proposedFile.trim());
            // Unlike the save case, the proposal itself is handed to setCurrentDirectory even when
            // it names a file. It is preselected only if it exists as a regular file.
            fc.setCurrentDirectory(file);

            if (file.exists() && file.isFile()) {
                fc.setSelectedFile(file);
            }
        }
    }

    /**
     * The check is case-sensitive. With ext "txt", "a.TXT" becomes "a.TXT.txt", "a." becomes
     * "a.txt" rather than "a..txt", and "a.txt" is returned unchanged.
     */
    public static File prepExtension(File proposed, String ext) {
        if (proposed.getName().endsWith("." + ext)) {
            return proposed;
        } else if (proposed.getName().endsWith(".")) {
            return new File(proposed.getParentFile(), proposed.getName() + ext);
        } else {
            return new File(proposed.getParentFile(), proposed.getName() + "." + ext);
        }
    }

    /**
     * Returns the parent directory of the absolute path. A directory path, or a parent that is
     * missing or not a directory, raises RXException, while a null argument raises
     * IllegalArgumentException.
     */
    public static File checkFilePath(File proposed) throws RXException {
        if (proposed == null) {
            throw new IllegalArgumentException("file may not be null");
        }
        if (proposed.isDirectory()) {
            throw new RXException(new FilePathIsDirectoryError(proposed.getPath()));
        }

        File parent = proposed.getAbsoluteFile().getParentFile();
        if (parent == null || !parent.isDirectory()) {
            throw new RXException(new FilePathError((parent == null ? proposed : parent).getPath()));
        }
        return parent;
    }

    /**
     * Update directory path model from the path chosen in the file chooser.
     */
    public static void updateDirectoryPathValue(@Nullable File chosenPath, MutableValue<String> model) {
        // A null choice, or a file with no parent, leaves the model unchanged.
        if (chosenPath != null) {
            if (chosenPath.isDirectory()) {
                model.setValue(chosenPath.getAbsolutePath());
            } else {
                // Extract just directory part.
                if (chosenPath.getParentFile() != null) {
                    model.setValue(chosenPath.getParentFile().getAbsolutePath());
                }
            }
        }
    }
}
