package com.talsano.io;

/**
 * A file of the FFS or download area, known by its name only. The managers build the path as their
 * directory plus this name and compare entries by name.
 */
public class FFSFile
{
    /** File name, without directory */
    private final String name;

    FFSFile(String name)
    {
        this.name = name;
    }

    /** Gets the file name.
     *
     * @return file name
     */
    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }
}
