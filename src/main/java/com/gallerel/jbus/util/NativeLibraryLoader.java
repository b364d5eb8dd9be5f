package com.gallerel.jbus.util;

/**
 * This utility class is used to mask the differences in the way the native
 * library extensions are handled on Windows versus Unix type systems.
 */
public class NativeLibraryLoader
{
    /**
     * Loads the named native library.
     *
     * @param filename
     *            the logical library name without prefix or extension
     */
    public static synchronized void loadLibrary(String filename)
    {
        // Any os.name without "Windows" searches the path by hand.
        if (System.getProperty("os.name").indexOf("Windows") == -1)
        {
            // for non Win32 systems e.g. Unix etc.
            // iterate over the directories in java.library.path to find
            // a match.

            String libPath = System.getProperty("java.library.path");
            // The separator is used as a regex. Both ":" and ";" match literally.
            String[] directories =
                libPath.split(System.getProperty("path.separator"));
            for (int i = 0; i < directories.length; i++)
            {
                String path =
                    directories[i] + System.getProperty("file.separator")
                        + System.mapLibraryName(filename);

                try
                {
                    // System.load needs a full file path. The first directory whose file loads
                    // wins.
                    System.load(path);
                    return;
                }
                catch (UnsatisfiedLinkError ule)
                {
                    // Earlier failures are ignored, including a file that exists but fails to
                    // link. Only the last directory reports an error.
                    if (i == (directories.length - 1))
                    {
                        throw new UnsatisfiedLinkError("Unable to find "
                            + filename + " in java.library.path");
                    }
                }
            }
        }
        else
        {
            System.loadLibrary(filename);
        }
    }
}
