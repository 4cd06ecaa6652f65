package oracle.sysman.ccr.collector;

import java.io.File;
import java.nio.file.Files;

/**
 * The homes a run of the collector reads: ORACLE_HOME, the shipped home or
 * a copy of it, and CCR_CONFIG_HOME, a new and empty config home.
 */
public class Homes
{
    /** Sets the shipped home and a new config home; returns the config home */
    public static File useShipped() throws Exception
    {
        // "ccr" is resolved against the working directory.
        return use(new File("ccr").getAbsoluteFile());
    }

    /** Sets a copy of the shipped home, made as folder/ccr, and a new config home; returns the config home */
    public static File useCopy(File folder) throws Exception
    {
        File home = new File(folder, "ccr");
        copy(new File("ccr"), home);
        return use(home);
    }

    private static File use(File home) throws Exception
    {
        // A new temporary folder on every call, so each run starts from an empty config home; it
        // is not deleted afterwards.
        File configHome = Files.createTempDirectory("ccrconfig").toFile();
        // Set as system properties, so code in this JVM reads them and CollectorTest passes them
        // on to its child JVM.
        System.setProperty("ORACLE_HOME", home.getPath());
        System.setProperty("CCR_CONFIG_HOME", configHome.getPath());
        return configHome;
    }

    private static void copy(File from, File to) throws Exception
    {
        if (from.isDirectory())
        {
            to.mkdirs();
            String[] names = from.list();
            for (int i = 0; i < names.length; i++)
            {
                copy(new File(from, names[i]), new File(to, names[i]));
            }
        }
        else
        {
            // Files.copy does not replace a file that already exists, so folder/ccr must not
            // already hold the shipped files.
            Files.copy(from.toPath(), to.toPath());
        }
    }

    /** Writes the text to the file, making its folder; returns the file */
    public static File write(File file, String text) throws Exception
    {
        // The file needs a parent folder in its path, because getParentFile() is null for a bare
        // name.
        file.getParentFile().mkdirs();
        // Written as UTF-8 whatever the platform's charset.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }
}
