/*
 * Loads class files and resources into a chain of loaders, runs the marking and linking passes
 * over them, and writes the result either as C source or as a single binary image. Each loader
 * keeps its own class table and delegates lookups to its parent; a loader with no parent is the
 * root of the chain. Callers load classes with loadClass or loadClassFromJar, register
 * indispensable classes with setNecessaryClasses, then run the marking, prepare and resolve passes
 * before calling output or outputCAP. Resources go through loadResource or loadResourceFromJar
 * into the shared romize-instance collection, and image resources need ROMIZE_IMAGE_CLASS to be
 * loaded first. Both writers rely on getAllClassesAsSort, so primitive arrays and indispensable
 * classes always come first and in a fixed order.
 */
package avm.romize;

import avm.romize.resourcearchiver.StructuredBinaryConcatenater;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lookups go to the local table first and to the parent only on a miss, so a class loaded here
 * hides a class of the same name in any ancestor.
 */
public final class RClassLoader extends TextOutTool {
    /**
     * Classes owned by this loader alone, keyed by absolute class name; the parent's classes are
     * never stored here.
     */
    RClassHashtable hash = new RClassHashtable();
    /**
     * Next loader up the chain; null marks the root, which is where primitive array classes get
     * created.
     */
    private RClassLoader parent;
    
    /**
     * Constant pool shared by every class of this loader; outputCAP calls its finish before
     * numbering anything.
     */
    private TotalConstantPool tcpool = new TotalConstantPool(this);
    private TotalUTF8 tutf8;
    /**
     * Stays null unless C.CP_STRING_KEEP_AS_UCS2 is set, so every use below sits behind the same
     * flag.
     */
    private TotalCPString cpstrings;
    
    /**
     * Counter behind getInstanceID; it starts at 1, and after all IDs are handed out it holds the
     * next unused value, which output writes as global_type_id.
     */
    private int endID = 1;
    
    /**
     * Handed out by get_bmethod_hash; nothing in this class writes to it.
     */
    private Hashtable<String, String> bmethod_hash =
                                          new Hashtable<String, String>();
    
    /**
     * Collects the image and byte-array resource instances and writes them after the ClassLoaderT
     * structure.
     */
    TotalRomizeInstance tri = new TotalRomizeInstance(this);
    
    /**
     * Indispensable class names in registration order; the index of a name here sets its sort key
     * in point, so this order becomes the output order.
     */
    private RUTF8[] nessessaryClassNames;
    
    // Class名置換テーブル
    private LinkedHashMap<String, String> classNameSubstitutionTable_;
    
    /**
     * Null unless the second constructor is used; loadClass, loadClassFromJar and
     * requestArrayClass only consult it when it is non-null and isSecond() holds, while the aaMark
     * methods call it without a null check and so need it set.
     */
    UnnecessaryInfo uinfo = null;
    
    /**
     * Plain image class, whose field indices output writes out.
     */
    public static final String ROMIZE_IMAGE_CLASS_STD = "jp/co/belsabex/display/RawImage";
    /**
     * Class that must be loaded before any image resource can be turned into an instance;
     * checkResource and checkResourceFromJAR fail without it.
     */
    public static final String ROMIZE_IMAGE_CLASS     = "jp/co/belsabex/display/RawPalettedImage";
    
    /**
     * Builds a loader with no unnecessary-class info, so loading never drops classes as unused.
     */
    public RClassLoader(RClassLoader parent) {
        this.parent = parent;
        
        tutf8 = new TotalUTF8(this);
        
        if(C.CP_STRING_KEEP_AS_UCS2)
            cpstrings = new TotalCPString(this);
    }
    
    /**
     * Same as the other constructor but keeps uinfo, so a second pass can drop classes the first
     * pass found unused.
     */
    public RClassLoader(RClassLoader parent, UnnecessaryInfo uinfo) {
        this.uinfo = uinfo;
        this.parent = parent;
        
        tutf8 = new TotalUTF8(this);
        
        if(C.CP_STRING_KEEP_AS_UCS2)
            cpstrings = new TotalCPString(this);
    }
    
    /**
     * Returns the live table, not a copy, so changes made by the caller show up in this loader.
     */
    Hashtable<String, String> get_bmethod_hash() {
        return bmethod_hash;
    }
    
    /**
     * Only the root of the chain has no parent.
     */
    public boolean isBootStrap() {
        return parent==null;
    }
    
    /**
     * A null array leaves the list unset, and point then puts every non-array class at the end of
     * the sort. For any missing name this throws and leaves the classes checked so far already
     * resolved.
     */
    public void setNecessaryClasses(String[] necessaryClassNames)
            throws NanoRomizerException {
        if (necessaryClassNames != null) {
            nessessaryClassNames = new RUTF8[necessaryClassNames.length];
            int index = 0;
            for (String name : necessaryClassNames) {
                RUTF8 utf8 = new RUTF8(name);
                nessessaryClassNames[index++] = utf8;
                
                RClass  rc;
                // Array names are built on demand, since no class file exists for them; for
                // example "[I" is created by requestArrayClass, while "java/lang/Object" must
                // already be loaded somewhere in the chain.
                if (name.charAt(0) == '[') {
                    rc = requestArrayClass(name);
                } else {
                    rc = findLoadedClass(utf8);
                }
                if (rc == null) {
                    throw new NanoRomizerException("Indispensable class "
                            + "\"" + name + "\" doesn't exist.");
                }
                // Resolving here makes sure each indispensable class is linked before any pass
                // that sorts or writes classes.
                rc.classResolve();
            }
        }
    }
    
    /**
     * Hands out consecutive IDs in the order of the local table, starting from the current endID;
     * with three classes and endID at 1 they get 1, 2 and 3, and endID ends at 4.
     */
    public void setTypeIDs() {
        RClass[] ra = getAllClasses();
        for(RClass r : ra)
            r.setTypeID(getInstanceID());
    }
    
    
    public RClass findLoadedClass(String name) {
        return findLoadedClass(new RUTF8(name));
    }
    
    /**
     * Walks the chain upward and returns the nearest match, or null once the root misses too.
     */
    public RClass findLoadedClass(RUTF8 utf8) {
        RClass rc = hash.getClassFromName(utf8);
        if(rc != null)
            return rc;
        
        if(parent != null)
            rc = parent.findLoadedClass(utf8);
        
        return rc;
    }
    
    /**
     * The local table is swept first, then each ancestor in turn, up to the root.
     */
    public void sweepUnsedClass() {
        hash.sweepUnsedClass();
        if(parent != null)
            parent.sweepUnsedClass();
    }
    
    /**
     * Runs prepare on the local classes before the parent's, so a child's classes are prepared
     * before the classes they inherit from in ancestors.
     */
    public void prepare() {
        RClass[] classes = hash.getAllClasses();
        for(RClass r : classes)
            r.prepare();
        
        if(parent != null)
            parent.prepare();
    }
    
    /**
     * Same child-then-parent order as prepare; each loader works only on its own table.
     */
    public void resolve() {
        RClass[] classes = hash.getAllClasses();
        for(RClass r : classes)
            r.resolve();
        
        if(parent != null)
            parent.resolve();
    }
    
    public RClass[] getAllClasses() {
        return hash.getAllClasses();
    }
    
    /**
     * Result order is this loader's classes, then the parent's, then the grandparent's, and so on
     * up the chain.
     */
    public RClass[] getAllClassesIncludeEvenTheParentLoader() {
        
        RClassLoader temp = this;
        int size = 0;
        
        // First pass only sums the table sizes, so the array can be sized exactly before the copy.
        do {
            size += temp.hash.length();
            temp = temp.parent;
        } while(temp != null);
        
        int offset = 0;
        RClass[] total = new RClass[size];
        
        temp = this;
        // Second pass copies each table into place; this needs hash.length() to equal the length
        // of getAllClasses() for every table, or the copy overruns or leaves gaps.
        do {
            RClass[] classes = temp.hash.getAllClasses();
            System.arraycopy(classes, 0, total, offset, classes.length);
            offset += classes.length;
            
            temp = temp.parent;
        } while(temp != null);
        
        return total;
    }
    
    /**
     * Sort key for getAllClassesAsSort, where lower keys come first. One-dimensional primitive
     * arrays get 1 to 6, or 1 to 8 when float is supported, and indispensable classes follow in
     * registration order. Every other class gets 0xFFFF. For example, "[I" gives 5, and the third
     * indispensable name gives 11 with float support or 9 without.
     */
    private int point(RClass  rc) {
        int point = 0xFFFF;
        
        RUTF8 name = rc.getAbsClassNameUTF8();
        // Only two-byte names such as "[Z" can be one-dimensional primitive arrays; "[[I" and
        // "[Ljava/lang/String;" fall through to the final 0xFFFF.
        if(name.length() == 2) {
            if(name.byteAt(0) == '[') {
                switch(name.byteAt(1))
                {
                    case 'Z':
                        point = 1;
                        break;
                    case 'C':
                        point = 2;
                        break;
                    case 'B':
                        point = 3;
                        break;
                    case 'S':
                        point = 4;
                        break;
                    case 'I':
                        point = 5;
                        break;
                    case 'J':
                        point = 6;
                        break;
                }
                // Float and double arrays only get low keys when float is supported; otherwise
                // "[F" and "[D" keep 0xFFFF and sort with ordinary classes.
                if(C.SUPPORT_FLOAT) {
                    switch(name.byteAt(1))
                    {
                        case 'F':
                            point = 7;
                            break;
                        case 'D':
                            point = 8;
                            break;
                    }
                }
            }
        } else if(nessessaryClassNames != null) {
            // The indispensable keys start right after the highest primitive-array key, 9 with
            // float and 7 without, so the two groups never collide.
            for(int offset = 0; offset < nessessaryClassNames.length; offset++) {
                if(name.equals(nessessaryClassNames[offset])) {
                    // An array name of length two never reaches this loop because of the else, so
                    // indispensable array names such as "[I" keep their primitive-array key.
                    if(C.SUPPORT_FLOAT)
                        point = 9 + offset;
                    else
                        point = 7 + offset;
                    break;
                }
            }
        }
        
        return point;
    }
    
    /**
     * True when the earlier slot has the larger key, which makes the sort ascending.
     */
    private boolean need_swap(RClass[] classes, int offset1, int offset2) {
        int p1 = point(classes[offset1]);
        int p2 = point(classes[offset2]);
        
        return p1 > p2;
    }
    
    /**
     * Sorts only this loader's classes, with a Shell sort over the gap sequence 1, 4, 13, 40 and
     * so on. Equal keys, such as all the 0xFFFF classes, are not kept in input order.
     */
    public RClass[] getAllClassesAsSort() {
        RClass[] classes = hash.getAllClasses();
        
        // Grows the gap until it reaches or passes the length; for 10 classes h goes 1, 4, 13 and
        // stops at 13.
        int h = 1;
        while (h < classes.length) {
            h = 3 * h + 1;
        }
        
        // The 13 pass does nothing for 10 classes, since i starts past the end; the gap then drops
        // to 4, then to 1, and the gap-1 pass is a plain insertion sort that finishes the order.
        for (; h > 0; h /= 3) {
            for (int i = h; i < classes.length; i++) {
                int j;
                // Moves the element back one gap at a time until its predecessor no longer has a
                // larger key, then stops early.
                for (j = i; j >= h; j -= h) {
                    if(need_swap(classes, j - h, j)) {
                        RClass temp = classes[j];
                        classes[j] = classes[j - h];
                        classes[j - h] = temp;
                    } else
                        break
                            ;
                }
            }
        }
        
        return classes;
    }
    
    /**
     * With a JarInputStream, read returns -1 at the end of the current entry, so this reads
     * exactly one entry and leaves the stream ready for the next getNextJarEntry.
     */
    private static byte[] getStreamBytes(InputStream input) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            byte[] buffer = new byte[1024 * 4];
            while(true)
            {
                // Reads in 4 KB pieces until end of stream; a read of zero bytes just loops again.
                int readBytes = input.read(buffer);
                if(readBytes == -1)
                    break;
                baos.write(buffer, 0, readBytes);
            }
        } finally
        {
            baos.close();
        }
        
        return baos.toByteArray();
    }
    
    /**
     * Reads a whole file into one array sized from File.length; files over Integer.MAX_VALUE bytes
     * are rejected before the array is made.
     */
    private static byte[] getFileBytes(File  input) throws IOException
    {
        String name = input.getName();
        long len = input.length();
        
        if(len > Integer.MAX_VALUE)
            throw new RuntimeException("too large class file: " + name);
        
        byte[] data = new byte[(int)len];
        
        FileInputStream fis = new FileInputStream(input);
        try
        {
            // len counts the bytes still to read, and the write offset is data.length - len; for a
            // 10000-byte file whose first read returns 4096, len becomes 5904 and the next read
            // starts at offset 4096.
            while(len != 0)
            {
                int numByte = fis.read(data, (int)((long)data.length - len),
                                      (int)len);
                if(numByte < 0)
                    throw new RuntimeException("unknown error occurred.");
                
                len -= numByte;
            }
            
            return data;
        } finally
        {
            fis.close();
        }
    }
    
    /**
     * Matched by suffix only and case-sensitively, so "A.PNG" is not treated as an image.
     */
    private static boolean isImageType(String fname)
    {
        if(fname.endsWith(".bmp"))
            return true;
        if(fname.endsWith(".png"))
            return true;
        if(fname.endsWith(".gif"))
            return true;
        if(fname.endsWith(".jpg"))
            return true;
        
        return false;
    }
    
    /**
     * Set once the first image is found; after that both check methods return at once, so the
     * image class is resolved only one time.
     */
    private boolean need_romizeImageClass = false;
    /**
     * Static, so every loader in the process shares one root; setResourceRoot must run before
     * loadResource, because getResourceAbsolute reads it.
     */
    private static File resourceRoot;
    
    /**
     * Walks the path recursively and stops as soon as one image file is seen. Nothing is done
     * unless romizeImage is true. Directories named ".svn", files named "Thumbs.db" and missing
     * paths are skipped.
     */
    public void checkResource(String fname, boolean romizeImage)
            throws IOException,
                   NanoRomizerException
    {
        // Returns at once when image romizing is off or when an earlier call already found an
        // image.
        if(romizeImage)
        {
            if(need_romizeImageClass)
                return;
        } else
            return;
        
        File file = new File(fname);
        if(file.isDirectory())
        {
            // Version-control folders are never walked into, so any images inside them are
            // ignored.
            if(file.getName().equals(".svn"))
                return;
            
            String this_dir = file.getCanonicalPath();
            String[] dirs = file.list();
            String fileSeparator = System.getProperty("file.separator");
            
            for(String dir : dirs)
            {
                checkResource(this_dir + fileSeparator + dir, romizeImage);
            }
            return;
        }
        
        if(!file.exists())
            return;
        
        if(file.getName().equals("Thumbs.db"))
            return;
        
        // The first image found requires ROMIZE_IMAGE_CLASS anywhere in the chain; a missing class
        // throws even though the flag has already been set.
        if(isImageType(file.getName()))
        {
            need_romizeImageClass = true;
            
            RClass rc = findLoadedClass(ROMIZE_IMAGE_CLASS);
            if(rc == null)
            {
                throw new NanoRomizerException("Indispensable class \""
                    + ROMIZE_IMAGE_CLASS + "\" doesn't exist.");
            }
            rc.classResolve();
        }
    }
    
    /**
     * JAR counterpart of checkResource: it scans entries until one image is found, then resolves
     * ROMIZE_IMAGE_CLASS and stops reading. Paths that are missing or are not regular files throw
     * IOException.
     */
    public void checkResourceFromJAR(String fname, boolean romizeImage)
            throws IOException,
                   NanoRomizerException
    {
        if(romizeImage)
        {
            if(need_romizeImageClass)
                return;
        } else
            return;
        
        File file = new File(fname);
        
        if(!file.exists() || (!file.isFile()))
            throw new IOException(fname+" is not valid file.");
        
        JarInputStream jis = new JarInputStream(new FileInputStream(file));
        try
        {
            JarEntry entry;
            while((entry = jis.getNextJarEntry()) != null)
            {
                String rempath = entry.getName();
                if(entry.isDirectory())
                {
                    jis.closeEntry();
                    continue;
                }
                
                String remname;
                // Entries at the top level of the archive, which have no '/', are never checked
                // for images here, unlike in loadResourceFromJar.
                int point = rempath.lastIndexOf('/');
                if(point == -1)
                {
                    jis.closeEntry();
                    continue;
                }
                remname = rempath.substring(point + 1);
                
                if(!isImageType(remname))
                {
                    jis.closeEntry();
                    continue;
                }
                
                // Set before the class lookup, so a missing class throws but later calls still see
                // an image as already found and return early.
                need_romizeImageClass = true;
                
                RClass rc = findLoadedClass(ROMIZE_IMAGE_CLASS);
                if(rc == null)
                {
                    throw new NanoRomizerException("Indispensable class \""
                            + ROMIZE_IMAGE_CLASS+ "\" doesn't exist.");
                }
                rc.classResolve();
                // One image is enough, so the rest of the archive is not read.
                break;
            }
        } finally
        {
            jis.close();
        }
    }
    
    /**
     * Writes the static root, so the change is seen by every loader instance.
     */
    public void setResourceRoot(String path)
    {
        resourceRoot = new File(path);
    }
    
    /**
     * Returns the file's path relative to resourceRoot with '/' separators, keeping the leading
     * separator. The file's canonical path must start with the root's canonical path. For example,
     * root "C:\res" and file "C:\res\img\a.png" give "/img/a.png".
     */
    String getResourceAbsolute(File file) throws IOException
    {
        String src = file.getCanonicalPath();
        String root = resourceRoot.getCanonicalPath();
        
        // The result length is whatever follows the root prefix; the root's characters themselves
        // are skipped rather than compared.
        char[] ret = new char[src.length() - root.length()];
        
        int i = 0, j = root.length();
        while(i < ret.length)
        {
            char ch = src.charAt(j);
            // Windows separators are turned into '/', so resource names look the same on every
            // host.
            if(ch == '\\')
                ch = '/';
            ret[i] = ch;
            i++;
            j++;
        }
        
        return new String(ret);
    }
    
    /**
     * Turns every non-directory entry of a JAR into a resource instance: images become image
     * instances when romizeImage is set, and other non-class entries become raw byte arrays. Class
     * entries that are not images are skipped.
     */
    public void loadResourceFromJar(String fname, PixelInfo npi
            , boolean romizeImage) throws IOException,
                                          NanoNoPixelInfoException
    {
        File file = new File(fname);
        
        if(!file.exists() || (!file.isFile()))
            throw new IOException(fname+" is not valid file.");
        
        JarInputStream jis = new JarInputStream(new FileInputStream(file));
        try
        {
            JarEntry entry;
            while((entry = jis.getNextJarEntry()) != null)
            {
                String remname = entry.getName();
                if(entry.isDirectory())
                {
                    jis.closeEntry();
                    continue;
                }
                
                String str_name = remname;
                int point = remname.lastIndexOf('/');
                if(point != -1)
                    str_name = remname.substring(point + 1);
                
                // A leading '/' is added so JAR entries get the same form as getResourceAbsolute
                // produces; for example, "img/a.png" becomes "/img/a.png".
                String str_entry = '/'+remname;
                
                // When image romizing is off, images drop to the byte-array branch and are stored
                // as raw file bytes.
                if(romizeImage &&
                   (str_name.endsWith(".bmp") || str_name.endsWith(".png") ||
                    str_name.endsWith(".gif") || str_name.endsWith(".jpg")))
                {
                    byte[] srcbuf = getStreamBytes(jis);
                    RInstanceImage rimage  = new RInstanceImage(
                                       this, str_entry, srcbuf, npi);
                    tri.add(rimage);
                }
                else
                {
                    // Class entries are left to loadClassFromJar, so they never become resources.
                    if (!str_name.endsWith(".class"))
                    {
                        byte[] buf = getStreamBytes(jis);
                        
                        RInstanceByteArray instance = new RInstanceByteArray(this, str_entry, buf);
                        tri.add(instance);
                    }
                }
                
                jis.closeEntry();
            }
        } finally
        {
            jis.close();
        }
    }
    
    /**
     * Directory counterpart of loadResourceFromJar. It recurses, skips ".svn" folders, "Thumbs.db"
     * and missing paths, and names each resource by its path relative to resourceRoot. Unlike the
     * JAR form, class files here are not skipped and become byte-array resources.
     */
    public void loadResource(String fname, PixelInfo npi, boolean romizeImage)
            throws IOException, NanoNoPixelInfoException
    {
        File file = new File(fname);
        
        if(file.isDirectory())
        {
            if(file.getName().equals(".svn"))
                return;
            
            String this_dir = file.getCanonicalPath();
            String[] dirs = file.list();
            String fileSeparator = System.getProperty("file.separator");
            
            for(String dir : dirs)
            {
                loadResource(this_dir+fileSeparator+dir, npi, romizeImage);
            }
            
            return;
        }
        
        if(!file.exists())
            return;
        
        if(file.getName().equals("Thumbs.db"))
        {
            return;
        }
        
        String str_entry;
        
        String remname = file.getName();
        
        // Needs setResourceRoot to have been called, and fname must lie under that root.
        str_entry = getResourceAbsolute(file);
        
        // Same suffix test as isImageType; an image becomes an image instance only when
        // romizeImage is set, which can throw when no pixel info is available.
        if(romizeImage &&
           (remname.endsWith(".bmp") || remname.endsWith(".png") ||
            remname.endsWith(".gif") || remname.endsWith(".jpg")))
        {
            byte[] srcbuf = getFileBytes(file);
            RInstanceImage rimage  = new RInstanceImage(this, str_entry, srcbuf, npi);
            tri.add(rimage);
        }
        else
        {
            // Every other file, including images when romizing is off, is stored as its raw bytes.
            byte[] buf = getFileBytes(file);
            
            RInstanceByteArray instance = new RInstanceByteArray(this, str_entry, buf);
            tri.add(instance);
        }
    }
    
    /**
     * Recursively loads every ".class" file under the path into this loader's own table. Other
     * files are ignored, and a missing path throws IOException.
     */
    public void loadClass(String fname) throws IOException {
        File file = new File(fname);
        
        if(file.isDirectory()) {
            String this_dir = file.getCanonicalPath();
            String[] dirs = file.list();
            String fileSeparator = System.getProperty("file.separator");
            
            for(String dir : dirs)
                loadClass(this_dir+fileSeparator+dir);
            
            return;
        }
        
        // A missing file or directory throws, unlike loadResource, which returns quietly.
        if(!file.exists()){
            throw new IOException("Waning: input file or directory "+fname+
                                  " is not exist.");
        }
        
        // The suffix check is case-sensitive, so "A.CLASS" is ignored.
        if(!file.getName().endsWith(".class")) {
            return;
        }
        
        byte[] buf = getFileBytes(file);
        RClass rc = new RClass(buf, this);
        
        // On the second pass, classes the first pass found unnecessary are parsed but never
        // registered.
        if (uinfo != null && uinfo.isSecond() && uinfo.isUnnecessaryClass(rc)) {
            return;
        }
        
        // The first class registered under a name wins; a later file with the same name is parsed
        // and then dropped, whatever its content.
        RClass rc2 = hash.getClassFromName(rc.getAbsClassNameUTF8());
        if(rc2 == null)
            hash.put(rc.getAbsClassNameUTF8(), rc);
    }
    
    /**
     * Builds a class from its name alone and always overwrites any entry of that name, unlike
     * loadClass.
     */
    public void addStartupClass(String name)
    {
        RClass rc = new RClass(name, this);
        hash.put(rc.getAbsClassNameUTF8(), rc);
    }
    
    /**
     * Same rules as loadClass, applied to each ".class" entry of one JAR file; a path that is not
     * an existing regular file throws IOException.
     */
    public void loadClassFromJar(String fname) throws IOException {
        File file = new File(fname);
        
        if(!file.exists() || (!file.isFile())) {
            throw new IOException(fname+" is not valid file.");
        }
        
        JarInputStream jis = new JarInputStream(new FileInputStream(file));
        try {
            JarEntry entry;
            
            while((entry = jis.getNextJarEntry()) != null) {
                String name = entry.getName();
                
                if (entry.isDirectory()) {
                    jis.closeEntry();
                    continue;
                }

                if (!name.endsWith(".class")) {
                    jis.closeEntry();
                    continue;
                }
                
                // Reads only the current entry, since the stream stops at the entry boundary.
                byte[] buf = getStreamBytes(jis);
                
                RClass rc = new RClass(buf, this);
                
                // The entry is closed before continue, so the stream is positioned for the next
                // getNextJarEntry.
                if (uinfo != null && uinfo.isSecond() && uinfo.isUnnecessaryClass(rc)) {
                    jis.closeEntry();
                    continue;
                }
                
                // As in loadClass, a name already present in this loader keeps the first class;
                // classes in parent loaders are not checked here.
                RClass rc2 = hash.getClassFromName(rc.getAbsClassNameUTF8());
                if(rc2 == null)
                    hash.put(rc.getAbsClassNameUTF8(), rc);
                
                jis.closeEntry();
            }
        }
        finally {
            jis.close();
        }
    }
    
    public TotalConstantPool getTotalConstantPool() {
        return tcpool;
    }
    
    public TotalUTF8 getTotalUTF8() {
        return tutf8;
    }
    
    /**
     * Verifies only this loader's classes; ancestors are not visited.
     */
    public void verifyAll() {
        RClass[] classes = getAllClasses();
        for(RClass rc : classes)
            rc.verify();
    }
    
    public RClass requestArrayClass(String name)
    {
        return requestArrayClass(new RUTF8(name));
    }
    
    /**
     * Returns the class for an array descriptor, building it and any lower-dimension arrays it
     * needs. Object-element arrays are created in the loader that holds the element class, found
     * by walking up on a miss. Primitive-element arrays are always created in the root.
     */
    public RClass requestArrayClass(RUTF8 name)
    {
        RClass rc = hash.getClassFromName(name);
        if(rc != null)
            return rc;
        
        int dim;
        // dim counts the leading '['; for example, "[[Ljava/lang/String;" gives 2.
        for(dim = 0; dim < name.length(); dim++)
        {
            if(name.byteAt(dim) != '[')
                break;
        }
        
        // Rejects names with no '[', with more than 255 dimensions, or made only of '['; the JVM
        // limits arrays to 255 dimensions.
        if(dim == 0 || dim > 255 || dim == name.length())
            throw new RuntimeException("bad array dimension.");
        
        //self nameについて調べる。
        if(name.byteAt(dim) == 'L')
        {
            // Strips the 'L' and the trailing ';'; for "[[Ljava/lang/String;", dim is 2, so this
            // takes characters 3 up to length-1 and gets "java/lang/String".
            RUTF8 elementClassName = name.substring(dim + 1, name.length()-1);
            RClass element = hash.getClassFromName(elementClassName);
            if(element == null)
            {
                // At the root, a missing element class yields null only on a second pass where
                // that class was judged unnecessary; any other miss throws.
                if(parent == null){
                    if (uinfo != null && uinfo.isSecond() && uinfo.isUnnecessaryClass(elementClassName)) {
                        rc = null;
                    } else {
                        throw new RuntimeException(elementClassName + " is not found!");
                    }
                }
                else
                    rc = parent.requestArrayClass(name);
            } else
            {
                // For "[[Ljava/lang/String;" this first builds "[Ljava/lang/String;", so each
                // lower dimension exists before the higher one is registered.
                if(dim > 1)
                {
                    //多次元の場合、要素すべてを生成する。
                    RUTF8 arrayName = name.substring(1, name.length());
                    requestArrayClass(arrayName);
                }
                // Only reached when the element class lives in this loader's own table, so the
                // array is owned by the same loader as its element.
                rc = new RClass(name, this);
                hash.put(rc.getAbsClassNameUTF8(), rc);
            }
        } else
        {
            // Primitive-element arrays are only ever made at the root; child loaders always
            // delegate them upward.
            if(parent == null)
            {
                if(dim > 1)
                {
                    //多次元の場合、要素すべてを生成する。
                    RUTF8 arrayName = name.substring(1, name.length());
                    requestArrayClass(arrayName);
                }
                
                rc = new RClass(name, this);
                hash.put(rc.getAbsClassNameUTF8(), rc);
            } else
            {
                rc = parent.requestArrayClass(name);
            }
        }
        
        return rc;
    }
    
    /**
     * Writes the C source form of the loaded image to hname: first the romizer.h template copied
     * byte for byte, then every table and structure, in a fixed order, through the writer. headers
     * become #include lines after the configuration macros.
     */
    public void output(String hname, String[] headers) throws IOException {
        FileOutputStream fos = new FileOutputStream(hname);
        // Until the writer takes over fos, this method must close it itself; once setWriter
        // succeeds, closeWriter in the later finally closes it instead.
        boolean ownedByWriter = false;
        try {
        
        // The template comes from the classpath when present; otherwise it is read from
        // data/romizer.h relative to the working directory.
        InputStream is = getClass().getClassLoader().getResourceAsStream("romizer.h");
        if (is == null) {
            is = new FileInputStream("data/romizer.h");
        }
        try {
            byte[] buf = new byte[1024];
            while(true) {
                int ndb = is.read(buf);
                if(ndb == -1)
                    break;
                
                fos.write(buf, 0, ndb);
            }
        } finally {
            is.close();
        }
        fos.flush();
        
        // From here on, print and println write to fos after the copied template.
        setWriter(new BufferedWriter(new OutputStreamWriter(fos)));
        ownedByWriter = true;
        } finally {
            if (!ownedByWriter)
                fos.close();
        }
        try {
            
            // Sorted once, so prototypes, field data, class data and the cfs array all list
            // classes in the same order.
            RClass[] classes = getAllClassesAsSort();
            
            // ここからAPI定義
            println("#define CONFIG_BYTE_65B\t((GLCD_PIXEL_BYTES - 1) << 5)");
            println("#if defined(NANO_BIG_ENDIAN)");
            println("  #define CONFIG_BYTE_4B\t(1<<4)");
            println("#elif defined(NANO_LITTLE_ENDIAN)");
            println("  #define CONFIG_BYTE_4B\t(0<<4)");
            println("#endif");
            println("#if defined(LOADABLE) && (LOADABLE == 1)");
            println("  #define CONFIG_BYTE_3B\t(1<<3)");
            println("#else");
            println("  #define CONFIG_BYTE_3B\t(0<<3)");
            println("#endif");
            println("#if defined(FLOAT_SUPPORT) && (FLOAT_SUPPORT == 1)");
            println("  #define CONFIG_BYTE_7B\t(1<<7)");
            println("#else");
            println("  #define CONFIG_BYTE_7B\t(0<<7)");
            println("#endif");
            println("#define CONFIG_BYTE_CLASSDATA \\");
            println("\t  (((JDWP == 1) ? (1 << 0) : 0)\\");
            println("\t| ((ENABLE_CHECKCAST == 1) ? (1 << 1) : 0)\\");
            println("\t| ((METHOD_TABLE_ENABLE == 1) ? (1 << 2) : 0)\\");
            println("\t| CONFIG_BYTE_3B | CONFIG_BYTE_4B | CONFIG_BYTE_65B | CONFIG_BYTE_7B)");
            println("extern unsigned char ConfigByteClassData;");
            println("unsigned char ConfigByteClassData = CONFIG_BYTE_CLASSDATA;");
            
            // Each header name is written between quotes as given, with no escaping.
            for(String header : headers)
                println("#include \""+header+"\"");
            
            //関数Prototypeを生成する
            for(RClass rc : classes)
                rc.output_prototype();
            
            //UTF8を生成する
            tutf8.outputClassData();
            
            // The UCS-2 string table is written only in that mode, matching the CPSTR_TABLE entry
            // in cl0 below.
            if(C.CP_STRING_KEEP_AS_UCS2)
                cpstrings.outputClassData();
            
            //フィールドを生成する
            for(RClass rc : classes)
                rc.output_fields();
            
            //ConstantPoolを生成する
            getTotalConstantPool().outputClassData();
            
            // クラス初期化ステータス
            String cs = RClass.output_classStatusPrototype(this, 0);
            // One shared status record whose state is already CLASS_INITIALIZED.
            println("static const "+cs+" "+"CLS_ARRAYSTATUS"+" = {");
            println("\tNULL, {CLASS_INITIALIZED},");
            println("};");
            
            
            //ClassFileTを生成する。
            for(RClass rc : classes)
            rc.outputClassData();
            
            
            
            println("\n\n");
            
            //全クラス配列を生成する。
            /*
             * ClassLoaderT構造体を生成する
             */
            int line = 0;
            // cfs[] lists every class address in sorted order, eight per line; a class's position
            // here is its index in the generated table.
            println("static const ClassFileT* cfs[] = {");
            for (RClass rc : classes) {
                // For example, 20 classes give two full lines of 8 and one line of 4; the check
                // after the loop ends the last partial line.
                if (line == 0) {
                    print("\t");
                }
                print("(ClassFileT*) &" + rc.getCodingName() + ", ");
                line++;
                if (line == 8) {
                    print("\n");
                    line = 0;
                }
            }
            if (line != 0) {
                print("\n");
            }
            println("};");
            
            
            // The runtime string-cell array is only declared when the constant pool has string
            // entries, and cl0 refers to NULL otherwise.
            if (tcpool.getStringEndIndex()!=0) {
                println("static CellT *runtime[" + "CP_STRING_END_INDEX]" + ";");
            }
            //総括構造体
            println("const ClassLoaderT cl0 = {");
            // The initializer order must match the member order of ClassLoaderT in the template;
            // the trailing members depend on the LOADABLE and METHOD_TABLE_ENABLE macros.
            println("\t" + getTotalConstantPool().getCodingName() + ",");
            println("\t" + "CP_STRING_END_INDEX" + ",");
            println("\t" + "CP_LONG_START_INDEX" + ",");
            println("\t" + "sizeof(UTF8_TABLE)" + ",");
            println("\t" + "UTF8_TABLE" + ",");
            if (C.CP_STRING_KEEP_AS_UCS2) {
                println("\t" + "CPSTR_TABLE" + ",");
            }
            else {
                println("\tNULL,");
            }
            println("\tcfs" + ",");
            if (tcpool.getStringEndIndex() ==0) {
                println("\tNULL" + ",");
            }
            else {
                println("\truntime" + ",");
            }
            println("\t" + classes.length);
            println("  #if (LOADABLE == 1)");
            println("\t, NULL, NULL, 0, NULL, NULL,");
            println("\t1 // used");
            println("  #endif /* (LOADABLE == 1) */");
            
            println("  #if (METHOD_TABLE_ENABLE == 1)");
            println("\t, NULL\n");
            
            println("  #endif /* (METHOD_TABLE_ENABLE == 1) */");
            println("};");
            
            // Resource instances are written after cl0, so their data follows the class tables in
            // the file.
            tri.outputClassData();
            
            //ここからフィールドインデックス取得
            print_field_index("java/lang/Object", Object_fields, false);
            // String is the only class here whose total field slot count is also written, as
            // FieldSize_JAVA_LANG_STRING.
            print_field_index("java/lang/String", String_fields, true);
            print_field_index("java/lang/Thread", Thread_fields, false);
            print_field_index("java/lang/Throwable", Throwable_fields, false);
            print_field_index("java/lang/StringBuilder", StringBuilder_fields, false);
            print_field_index("jp/co/belsabex/avm/LoadableModule", LoadableModule_fields, false);
            print_field_index("jp/co/belsabex/display/RawFont", RawFont_fields, false);
            print_field_index("jp/co/belsabex/display/RawGraphics", RawGraphics_fields, false);
            
            //ここからメソッドインデックス取得
            print_method_index("java/lang/Thread", Thread_methods);
            
            //rawイメージインデックスとサイズを取得する。
            print_field_index("jp/co/belsabex/display/RawImage", RawImage_fields, false);
            // Passing RawImage as an extra name lets a method descriptor that mentions RawImage
            // also produce the dummy entries when the paletted class was removed.
            print_field_index(ROMIZE_IMAGE_CLASS
                              , new String[]{"jp/co/belsabex/display/RawImage"}
                              , RawPalettedImage_fields, false);
            print_field_index("jp/co/belsabex/display/RawPalette", RawPalette_fields, false);
            
            print_field_index("java/io/Dirent", Dirent_fields, false);
            
            println("\n");
            
            //DWARFの生成
            println("#if (JDWP == 1)");
            // endID is the next ID that getInstanceID would return, so every ID already handed out
            // is below it.
            println("nano_u4 global_type_id = " + endID + ";");
            println("#endif /* (JDWP == 1) */");
            
            println("/*");
            // Lists each written class name inside a C comment, one per line, with a fixed marker
            // prefix.
            for (RClass rc: classes) {
                println(" *DBGINFO_INC_CLASS*" + rc.getAbsClassNameString());
            }
            println("*/");
            
        } finally {
            closeWriter();
        }
    }
    
    /**
     * The field and method names below are the members whose index or size output writes out as C
     * constants.
     */
    private static final String[] Object_fields = new String[]{"outofmemoryerror",};
    private static final String[] String_fields = new String[]{"length", "str",};
    private static final String[] Thread_fields = new String[]{"lockObj","not_startable","name"};
    private static final String[] Throwable_fields = new String[]{"stackTrace","message"};	
    private static final String[] StringBuilder_fields = new String[]{"buffer","bufferLength","length"};
    private static final String[] RawFont_fields = new String[]{"fontID",};
    private static final String[] RawGraphics_fields = new String[]{"clipSX", "clipSY", "clipEX", "clipEY", "color", "fontID", "tgtW", "tgtH", "target", "renderMode",};
    private static final String[] Thread_methods = new String[]{"run",};    
    private static final String[] LoadableModule_fields = new String[]{"entry_method","entry_type","loader"};
    
    private static final String[] RawImage_fields = new String[]{"width", "height", "image", "transparentColor", "flags",};
    private static final String[] RawPalettedImage_fields = new String[]{"palette",};
    private static final String[] RawPalette_fields = new String[]{"palette",};
    
    private static final String[] Dirent_fields = new String[]{"d_name","d_type"};
    
    /**
     * Writes one "FieldIndex_<CNAME>_<field>" constant for each requested field found on the
     * class. It returns true only when every requested name matched. A class missing from the
     * whole chain returns false, and with method reduction it may instead get dummy constants of
     * 0.
     */
    private boolean print_field_index(String className, String[] fNames, String[] fields, boolean isObject)
    {
        RClass rc = findLoadedClass(className);
        
        // CNAME is the class name with '/' turned into '_' and every other character upper-cased;
        // for example, "java/lang/String" becomes "JAVA_LANG_STRING".
        char[] chars = className.toCharArray();
        for(int ii = 0; ii < chars.length; ii++){
            if(chars[ii] == '/')
                chars[ii] = '_';
            else
                chars[ii] = Character.toUpperCase(chars[ii]);
        }
        String CNAME = new String(chars);
        
        // The class may have been swept as unused; callers still need a constant if some method
        // signature refers to the class.
        if(rc == null)
        {
            // Without method reduction, a missing class writes nothing at all.
            if(C.METHOD_REDUCTION)
            {
                RClass[] classes = getAllClasses();
                
                for(String field : fields)
                {
                    boolean matched = false;
                    for(int ii = 0; !matched && ii < classes.length; ii++)
                    {
                        MethodDef[] methods = classes[ii].getMethods();
                        for(int jj = 0; !matched && jj < methods.length; jj++)
                        {
                            MethodDef m = methods[jj];
                            String desc = m.getDescriptor().convertToString();
                            
                            // A field gets a dummy only when some method descriptor in this loader
                            // mentions the class, or one of fNames, as an "L...;" type; the first
                            // such method ends the search for that field.
                            if(desc.indexOf('L' + className + ';') != -1)
                            {
                                println("const nano_u1 FieldIndex_" + CNAME
                                        + "_" + field + " = " + 0
                                        + ";\t// dummy");
                                matched = true;
                                break;
                            }
                            if(fNames != null)
                            {
                                for(String fName : fNames)
                                {
                                    if(desc.indexOf('L' + fName + ';') != -1)
                                    {
                                        println("const nano_u1 FieldIndex_" + CNAME
                                                + "_" + field + " = " + 0
                                                + ";\t// dummy");
                                        matched = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            // Returns false even when dummies were written.
            return false;
        }
        
        RUTF8[] fnames = new RUTF8[fields.length];
        for(int ii = 0; ii < fnames.length; ii++)
            fnames[ii] = new RUTF8(fields[ii]);
        
        
        FieldDef[] fdeffs = rc.getFields();
        
        println("\n");
        int all = 0;
        int fsize = 0;
        // Constants are written in field declaration order, not in the order of the requested
        // names.
        for(FieldDef fd : fdeffs)
        {
            for(int ii = 0; ii < fnames.length; ii++)
            {
                if(fd.getName().equals(fnames[ii]))
                {
                    println("const nano_u1 FieldIndex_" + CNAME
                            + "_" + fields[ii] + " = " + fd.getFieldIndex()
                            + ";");
                    
                    all++;
                    break;
                }
            }
            // Every field adds to the slot count, requested or not; 64-bit fields count two. For
            // example, fields int, long and Object give fsize 4.
            fsize += fd.is64() ? 2 : 1;
        }
        // Only written when isObject is set, which output does only for String.
        if(isObject)
        {
            println("const nano_u1 FieldSize_" + CNAME
                    + " = " + fsize + ";");
        }
        
        // Fewer matches than requested names, for instance when a field was renamed or removed,
        // return false.
        return all == fields.length;
    }
    
    private boolean print_field_index(String className, String[] fields, boolean isObject) {
        return print_field_index(className, null, fields, isObject);
    }
    
    
    /**
     * Writes a "MethodIndex_<CNAME>_<method>" constant for each requested method, where the value
     * is its position in getMethods(); for example, "run" at position 3 of Thread gives
     * MethodIndex_JAVA_LANG_THREAD_run = 3. A class missing from the chain writes nothing and
     * returns false.
     */
    private boolean print_method_index(String className, String[] methods)
    {
        RClass  rc = findLoadedClass(className);
        if(rc == null)
            return false;
        
        char[] chars = className.toCharArray();
        for(int ii = 0; ii < chars.length; ii++){
            if(chars[ii] == '/')
                chars[ii] = '_';
            else
                chars[ii] = Character.toUpperCase(chars[ii]);
        }
        String CNAME = new String(chars);
        
        RUTF8[] mnames = new RUTF8[methods.length];
        for(int ii = 0; ii < mnames.length; ii++)
            mnames[ii] = new RUTF8(methods[ii]);
        
        
        MethodDef[] mdeffs = rc.getMethods();
        
        println("\n");
        int all = 0;
        // When several overloads share a name, each one writes a constant with its own index, so
        // the C names can repeat.
        for(int ii = 0; ii < mdeffs.length; ii++)
        {
            MethodDef md = mdeffs[ii];
            for(int jj = 0; jj < mnames.length; jj++)
            {
                if(md.getName().equals(mnames[jj]))
                {
                    println("const nano_u1 MethodIndex_" + CNAME
                            + "_" + methods[jj] + " = " + ii + ";");
                    
                    all++;
                    break;
                }
            }
        }
        
        return all == methods.length;
    }
    
    /**
     * Post-increment, so the first call returns 1 and every later call returns one more.
     */
    public int getInstanceID() {
        return endID++;
    }
    
    public TotalRomizeInstance getTotalRomizeInstance() {
        return tri;
    }
    
    /**
     * Kept as a field only for the length of outputCAP, which sets it and closes it.
     */
    private MyDataOutputStream dos;
    
    /**
     * Builds the whole binary image in memory, patches its length into bytes 4 to 7, has C.setCRC
     * process it, and writes it to out. When the resource path is a directory, its files are
     * appended after the image. The pools must be finished and every ID assigned before any table
     * refers to them, and the table order below is the file layout.
     */
    public void outputCAP(String out, RClass entry_class, MethodDef entry,
                          Module modDef, Module[] modRef, String androidResPath
                ) throws IOException {
        TotalConstantPool tcp = getTotalConstantPool();
        
        // Both pools are finished first, so UTF-8 IDs and global constant indexes are stable
        // before any table below looks them up.
        tutf8.finish(true);
        tcp.finish();
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            dos = new MyDataOutputStream(baos);
            try {
                // Fixed leading word, followed by a zero length that is overwritten once the full
                // size is known.
                dos.writeInt(1397902657);
                dos.writeInt(0);
                
                // Bit 0 records UCS-2 constant strings, bit 1 method reduction and bit 2 float
                // support; for example, UCS-2 together with float gives flags 5.
                char flags = 0;
                if(C.CP_STRING_KEEP_AS_UCS2)
                    flags |= 1;
                if(C.METHOD_REDUCTION)
                    flags |= 2;
                if(C.SUPPORT_FLOAT)
                    flags |= 4;
                
                dos.writeChar(flags);
                
                // Without a module definition, a dummy record is written so the layout stays the
                // same.
                if(modDef != null)
                    modDef.outputCAP(dos);
                else
                    Module.outputCAPDummy(dos);
                
                // A null reference list is written as a count of 0, with no entries.
                int modRefCount = (modRef == null) ? 0 : modRef.length;
                dos.writeVU(modRefCount);
                
                if(modRef != null)
                    for(Module mr : modRef)
                        mr.outputCAP(dos);
                
                RClass[] external_classes = tcp.getExternalClasses();
                MethodDef[] external_methods = tcp.getExternalMethods();
                FieldDef[] external_fields = tcp.getExternalFields();
                
                int countOfClass = external_classes.length;
                int countOfField = external_fields.length;
                int countOfMethod = external_methods.length;
                
                // External classes, fields and methods take IDs 1 to n, so local numbering starts
                // at n+1; for example, 3 external classes give the first sorted local class ID 4.
                int classID = countOfClass + 1;
                int fieldID = countOfField + 1;
                int methodID = countOfMethod + 1;
                
                RClass[] classes = getAllClassesAsSort();
                
                int fcount = 0;
                int mcount = 0;
                
                // IDs follow the sorted class order, with each class's methods and fields numbered
                // in declaration order, so the tables written later line up with these IDs.
                for(RClass cl : classes) {
                    cl.setClassID(classID ++);
                    
                    MethodDef[] methods = cl.getMethods();
                    for(MethodDef m : methods)
                        m.setMethodID(methodID ++);
                    mcount += methods.length;
                    
                    FieldDef[] fields = cl.getFields();
                    for(FieldDef f : fields)
                        f.setFieldID(fieldID ++);
                    fcount += fields.length;
                }

                // Not Impl if method用のIDも設定する。
                int num_not_impl = tcp.setMethodIDForNotImplIfMethod(methodID);
                
                // Total counts cover external and local entries; the method count also includes
                // the not-implemented interface methods numbered from methodID.
                dos.writeVU(classes.length + countOfClass);
                dos.writeVU(fcount + countOfField);
                dos.writeVU(mcount + countOfMethod + num_not_impl);
                dos.writeVU(tcp.getNumberOfConstantPools());
                
                // A missing entry class or entry method is written as ID 0, which no real class or
                // method gets because numbering starts at 1.
                if(entry_class == null)
                    dos.writeVU(0);
                else
                    dos.writeVU(entry_class.getClassID());
                
                if(entry != null)
                    dos.writeVU(entry.getMethodID());
                else
                    dos.writeVU(0);
                
                // The UTF-8 table must precede every table that refers to entries by UTF-8 ID.
                tutf8.outputCAP(dos);
                if(C.CP_STRING_KEEP_AS_UCS2){
                    cpstrings.outputCAP(dos);
                }
                
                //外部クラス、外部フィールド、外部メソッドを出力する
                dos.writeVU(countOfClass);
                // External classes are written as UTF-8 IDs of their names, in the order that gave
                // them IDs 1 to countOfClass.
                for(int ii = 0; ii < countOfClass; ii++) {
                    RUTF8 name = external_classes[ii].getAbsClassNameUTF8();
                    int utf8id = tutf8.getUTF8ID(name);
                    
                    dos.writeVU(utf8id);
                }
                
                // External fields and methods are written by owner class ID plus name and
                // descriptor UTF-8 IDs.
                dos.writeVU(countOfField);
                for(int ii = 0; ii < countOfField; ii++) {
                    FieldDef fd = external_fields[ii];
                    
                    dos.writeVU(fd.getOwner().getClassID());
                    dos.writeVU(tutf8.getUTF8ID(fd.getName()));
                    dos.writeVU(tutf8.getUTF8ID(fd.getDescriptor()));
                    
                }
                
                dos.writeVU(countOfMethod);
                for(int ii = 0; ii < countOfMethod; ii++) {
                    MethodDef md = external_methods[ii];
                    dos.writeVU(md.getOwner().getClassID());
                    dos.writeVU(tutf8.getUTF8ID(md.getName()));
                    dos.writeVU(tutf8.getUTF8ID(md.getDescriptor()));
                }
                
                // 自クラス、自フィールド、自メソッド
                dos.writeVU(classes.length);
                // Local classes are written in the same sorted order that set their IDs.
                for (RClass rc : classes) {
                    rc.outputCAP(dos);
                }
                
                dos.writeVU(fcount);
                for(RClass clazz : classes) {
                    FieldDef[] fds = clazz.getFields();
                    
                    for(FieldDef fd : fds) {
                        dos.writeVU(clazz.getClassID());
                        dos.writeChar(fd.getAccessFlags());
                        dos.writeVU(tutf8.getUTF8ID(fd.getName()));
                        dos.writeVU(tutf8.getUTF8ID(fd.getDescriptor()));
                        // Each field's constant-value index is turned from the class's own pool
                        // index into the global pool index.
                        dos.writeVU(tcp.findGlobalIndex(clazz.getConstantPools(),fd.getConstantValueIndex()));
                    }
                }
                
                dos.writeVU(mcount);
                for(RClass clazz : classes) {
                    MethodDef[] mds = clazz.getMethods();
                    
                    for(MethodDef md : mds) {
                        dos.writeVU(clazz.getClassID());
                        dos.writeChar(md.getAccessFlags());
                        dos.writeVU(tutf8.getUTF8ID(md.getName()));
                        dos.writeVU(tutf8.getUTF8ID(md.getDescriptor()));
                        
                        // Only bytecode methods write a body; other methods stop after their
                        // descriptor.
                        if(md instanceof MethodDefBytecode) {
                            MethodDefBytecode mdb = (MethodDefBytecode)md;
                            mdb.outputCAP(dos);
                        }
                    }
                }
                
                // Not Impl IF Method用の処理を行なう。
                tcp.outputCAPNotImplIfMethod(dos, methodID);
                
                // Interfaces and arrays get no method table, so the count is taken with the same
                // filter as the writing loop below.
                int n_method_tables = 0;
                for (int ii=0; ii < classes.length; ii++) {
                    RClass clazz = classes[ii];
                    if (clazz.isInterface() || clazz.isArray()) {
                        continue;
                    }
                    n_method_tables++;
                }
                
                int index = 0;
                dos.writeVU(n_method_tables);
                for (int ii=0; ii < classes.length; ii++) {
                    RClass clazz = classes[ii];
                    if (clazz.isInterface() || clazz.isArray()) {
                        continue;
                    }
                    // Method tables are numbered from 0 in sorted order, skipping interfaces and
                    // arrays.
                    clazz.outputCAPMt(index++, dos);
                }
                
                // The constant pool sections come last, followed by a two-byte zero that ends the
                // image.
                tcp.outputCAPGeneral(dos);
                tcp.outputCAPClasses(dos);
                tcp.outputCAPFields(dos);
                tcp.outputCAPMethods(dos);
                
                dos.writeChar(0);
                
                
                dos.flush();
            } finally {
                dos.close();
            }
            
            /* write total length into bytes 4..7 */
            byte[] cap = baos.toByteArray();
            // The length is written big-endian into bytes 4 to 7; for example, 0x00012345 becomes
            // 00 01 23 45. The unsigned shift keeps the top byte right.
            int len = cap.length;
            
            cap[4] = (byte)(len>>>24);
            cap[5] = (byte)(len>>>16);
            cap[6] = (byte)(len>>>8);
            cap[7] = (byte)(len>>>0);
            /* sum is not modify */
            
            C.setCRC(cap);
            /* sum is modified */
            
            /* output CAP image */
            FileOutputStream fos = new FileOutputStream(out);
            try {
                fos.write(cap);
                
                /* output resource */
                if (androidResPath != null) {
                    // Resources are packed after the image in the same file; when the path is not
                    // a directory, only the image is written.
                    StructuredBinaryConcatenater romout = new StructuredBinaryConcatenater(0);
                    
                    try {
                        File resdir = new File(androidResPath);
                        
                        if (resdir.isDirectory()) {
                            File[] fs = resdir.listFiles();
                            
                            for (File f : fs) {
                                // Subdirectories and "Thumbs.db" are skipped; only regular files
                                // at the top level are added, under their bare file names.
                                if ((!f.isFile()) || f.getName().equals("Thumbs.db")) {
                                    continue;
                                }
                                
                                // A file that cannot be opened is reported and left out, and the
                                // remaining files are still added.
                                try {
                                    FileInputStream fis = new FileInputStream(f);
                                    romout.add(f.getName(), fis, f.length());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            romout.output(fos);
                        }
                    } finally {
                        romout.closeStreams();
                    }
                    
                }
            } finally {
                fos.close();
            }
        } finally {
            baos.close();
        }
    }
    
    /**
     * Only available in UCS-2 string mode; in any other mode the field is null, so this throws
     * instead of returning it.
     */
    public TotalCPString getTotalCPString()
    {
        if(C.CP_STRING_KEEP_AS_UCS2)
            return cpstrings;
        else
            throw new RuntimeException("bad condition");
    }
    
    /**
     * Class名置換テーブルを登録する。
     * @param table String(fromのクラス名)とString(toのクラス名)の組みの
     * テーブル。nullも可。
     */
    public void setClassNameSubstitutionTable(LinkedHashMap<String, String> table)
    {
        classNameSubstitutionTable_ = table;
    }
    
    /**
     * Rewrites a class name by the first table key, in insertion order, that prefixes it. For
     * example, {"java/util/" -> "my/util/"} turns "java/util/List" into "my/util/List". With no
     * table or no match, the same object is returned; a null name returns null.
     */
    public RUTF8 substituteClassNameIfNecessary(RUTF8 name)
    {
        
        if(name == null)
            return null;
        
        if(classNameSubstitutionTable_ != null)
        {
            String oldClassName = name.convertToString();
            
            final Set<String> keySet = classNameSubstitutionTable_.keySet();
            final Iterator<String> it = keySet.iterator();
            while(it.hasNext())
            {
                final String fromName = it.next();
                // The first key that prefixes the name wins, so a shorter key inserted earlier
                // hides a longer one inserted later.
                if(oldClassName.startsWith(fromName))
                {
                    String toName = classNameSubstitutionTable_.get(fromName);
                    // toName is quoted as a replacement string, so '$' and '\' in it are
                    // copied literally.
                    String replacedName = oldClassName.replaceFirst(Pattern.quote(fromName), Matcher.quoteReplacement(toName));
                    
                    return new RUTF8(replacedName);
                }
            }
        }
        
        return name;
    }
    
    /**
     * Rewrites class names inside a field or method descriptor by matching "L" plus a table key.
     * For example, "(Ljava/util/List;)Ljava/util/Map;" with key "java/util/" has both types
     * rewritten. Only the first key, in insertion order, that occurs is applied.
     */
    RUTF8 substituteClassNameInDescriptorIfNecessary(final RUTF8 name)
    {
        if(name == null)
            return null;
        
        if(classNameSubstitutionTable_ != null)
        {
            final String oldDescriptor = name.convertToString();
            final Set<String> keySet = classNameSubstitutionTable_.keySet();
            final Iterator<String> it = keySet.iterator();
            while(it.hasNext())
            {
                final String fromName = it.next();
                if(oldDescriptor.indexOf('L'+fromName) != -1)
                {
                    
                    String toName = classNameSubstitutionTable_.get(fromName);
                    // replaceAll rewrites every occurrence of that one key; names that match other
                    // keys in the same descriptor are left as they are.
                    String replacedDescriptor = oldDescriptor.replaceAll(Pattern.quote('L'+fromName), Matcher.quoteReplacement('L'+toName));
                    
                    return new RUTF8(replacedDescriptor);
                }
            }
        }
        return name;
    }
    
    /**
     * Prints the subclasses of clazz recursively as a text tree; the last child of a level uses a
     * corner glyph, and its children get plain spaces in place of a vertical bar.
     */
    private void aaShowTree(RClass clazz, String prefix)
    {
        RClass[] classes = clazz.aaGetDirectSubclasses();
        for(int ii = 0; ii < classes.length; ii++)
        {
            System.out.println(prefix + ((ii == classes.length - 1) ? "└" : "├") + classes[ii].getAbsClassNameString());
            aaShowTree(classes[ii], prefix + ((ii == classes.length - 1) ? "  " : "│"));
        }
    }
    
    /**
     * Builds the reverse links used by the marking passes, over the whole chain: each superclass
     * records its direct subclasses, and each interface records the classes that implement it. It
     * should run once before the aaMark passes, since another call adds the links again.
     */
    public void aaMakeTree()
    {
        RClass[] temp;
        
        temp = getAllClassesIncludeEvenTheParentLoader();
        for(RClass clazz : temp)
        {
            // Interfaces and arrays add no subclass link; their superclass relation does not enter
            // the tree.
            if(!clazz.isInterface() && !clazz.isArray())
            {
                RClass sup = clazz.getSuperClass();
                if(sup != null)
                    sup.aaAddDirectSubclass(clazz);
            }
        }
        
        //java/lang/Objectを検索する（戻り値は使わない）
        findLoadedClass("java/lang/Object");
        
        for(RClass clazz : temp)
        {
            // Only classes register as implementors; interfaces that extend other interfaces are
            // not recorded here.
            if(!clazz.isInterface())
            {
                RClass[] interfaces = clazz.getInterfaces();
                if(interfaces.length == 0)
                    continue;
                
                for(RClass interfaze : interfaces)
                    interfaze.aaAddImplementsClasses(clazz);
            }
        }
    }
    
    /**
     * Marks the roots for a loadable module: the indispensable classes, every class matching an
     * exception pattern together with all its methods, the entry method and its owner. It also
     * marks overrides of virtual methods owned by another loader. uinfo must be set, and
     * exceptions must not be null.
     */
    public void aaMarkLoader(MethodDef mini, List<String> exceptions)
    {
        //まず必須クラスマーク
        if(nessessaryClassNames != null)
            for(RUTF8 name : nessessaryClassNames)
                findLoadedClass(name).aaMarkClass();
        
        // Patterns are only matched against this loader's classes, not against ancestors.
        RClass[] local = getAllClasses();
        for(String exception : exceptions)
        {
            for(RClass rc : local)
            {
                if(rc.matchPattern(exception))
                {
                    rc.aaMarkClass();
                    
                    MethodDef[] m = rc.getMethods();
                    for(MethodDef md : m)
                        md.aaMarkMethod();
                }
            }
        }
        
        MethodDef entry = mini;
        
        // mini must not be null; its owner class and the method itself become roots.
        entry.getOwner().aaMarkClass();
        entry.aaMarkMethod();
        
        //仮想メソッドテーブルを全部辿っていく。
        for(RClass rc : getAllClasses())
        {
            // Unused classes and classes that are never instantiated are skipped, since their
            // overrides can never be reached through dispatch.
            if (uinfo.isUnnecessaryClass(rc)) {
                continue;
            }
            if (uinfo.isNotInstantiated(rc)) {
                continue;
            }
            
            // Only slots that this class itself defines are checked; inherited slots belong to the
            // superclass's own check.
            MethodDef[] vtable = rc.getVMethodTable();
            for(int ii = 0; ii < vtable.length; ii++)
            {
                MethodDef vmeth = vtable[ii];
                if (vmeth.getOwner() != rc) {
                    continue;
                }
                
                // Walks up the superclasses while the slot index exists; the first ancestor whose
                // method in that slot belongs to another loader marks the override, since code in
                // that loader can call it through the slot.
                for(RClass sup = rc.getSuperClass(); sup != null; sup = sup.getSuperClass())
                {
                    MethodDef[] supvtable = sup.getVMethodTable();
                    
                    // Once a superclass's table is too short, the slot was introduced within this
                    // loader and no outside caller can use it.
                    if(supvtable.length <= ii)
                        break;
                    
                    RClassLoader supcl = supvtable[ii].getOwner().getClassLoader();
                    if(supcl != this)
                    {
                        vmeth.aaMarkMethod();
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Marks the roots for a standalone image: indispensable classes, classes matching exception
     * patterns with all their methods, clazz, and its static main(String[]). It also marks run()
     * of Runnable implementors when Thread.start() is already marked. uinfo must be set, and
     * Thread must be loaded.
     */
    public void aaMarkEntryClasses(RClass clazz, List<String> exceptions)
    {
        //まず必須クラスマーク
        if(nessessaryClassNames != null)
            for(RUTF8 name : nessessaryClassNames)
                findLoadedClass(name).aaMarkClass();
        
        RClass[] local = getAllClasses();
        for(String exception : exceptions)
        {
            for(RClass rc : local)
            {
                if(rc.matchPattern(exception))
                {
                    rc.aaMarkClass();
                    
                    MethodDef[] m = rc.getMethods();
                    for(MethodDef md : m)
                        md.aaMarkMethod();
                }
            }
        }
        
        //エントリポイントになるクラスマーク
        clazz.aaMarkClass();
        
        //メインになるメソッドはmainメソッド
        MethodDef[] mtable = clazz.getMethods();
        for(MethodDef mdef : mtable)
        {
            // Only the exact signature main(String[]) returning void counts; other static methods
            // named main stay unmarked.
            if(mdef.isStatic() && mdef.getName().equals("main") && mdef.getDescriptor().equals("([Ljava/lang/String;)V"))
            {
                mdef.aaMarkMethod();
            }
        }
        
        // Thread#startにより間接的に呼び出されるRunnableのrunメソッドをマークする。
        RClass decThread = findLoadedClass("java/lang/Thread");
        
        // Thread must be loaded in the chain, or this fails.
        MethodDef[] tmeths = decThread.getMethods();
        
        RUTF8 startname = new RUTF8("start");
        RUTF8 startdesc = new RUTF8("()V");
        
        // Only the first instance method start()V is checked, and the search stops at it whether
        // or not it is marked.
        boolean markImplsOfRunnableRun_ = false;
        for(MethodDef tmeth: tmeths)
        {
            if(tmeth.isStatic() || tmeth.isConstructor())
                continue;
            if(!tmeth.getName().equals(startname))
                continue;
            if(!tmeth.getDescriptor().equals(startdesc))
                continue;
            
            // The result depends on marks already set, so this only has an effect if start() was
            // marked before this call.
            if(tmeth.aaIsMethodMarked())
            {
                markImplsOfRunnableRun_ = true;
            }
            break;
        }
        // Runnable must be loaded and aaMakeTree must have run, or the list of implementing
        // classes stays empty.
        if(markImplsOfRunnableRun_)
        {
            RClass decRunnable = findLoadedClass("java/lang/Runnable");
            RClass[] runnables = decRunnable.aaGetImplementClasses();
            RUTF8 runname = new RUTF8("run");
            RUTF8 rundesc = new RUTF8("()V");
            // Only the first instance run()V found in each class is marked; subclasses that
            // inherit run without redeclaring it are not visited unless they also implement
            // Runnable directly.
            for(RClass run: runnables)
            {
                MethodDef[] rmeths = run.getMethods();
                
                //未使用クラスとインスタンス化されないクラスはマークしない。
                if (uinfo.isUnnecessaryClass(run)) {
                    continue;
                }
                if (uinfo.isNotInstantiated(run)) {
                    continue;
                }
                
                for(MethodDef rmeth: rmeths)
                {
                    if(rmeth.isStatic() || rmeth.isConstructor())
                        continue;
                    if(!rmeth.getName().equals(runname))
                        continue;
                    if(!rmeth.getDescriptor().equals(rundesc))
                        continue;
                    rmeth.aaMarkMethod();
                    break;
                }
            }
        }
    }
    
    /**
     * Spreads marks from every non-interface class of this loader through what it uses; ancestors
     * are not visited.
     */
    public void aaMarkThroughUseTree()
    {
        RClass[] all = getAllClasses();
        for(RClass rc : all)
            if(!rc.isInterface()) //クラス限定
                rc.aaMarkThroughUseTree(uinfo);
    }
    
    public UnnecessaryInfo aaGetUnnecessaryInfo() {
        return uinfo;
    }
    
    /**
     * Clears marks only on this loader's classes, so a new marking round on a chain needs this
     * called on each loader.
     */
    public void aaClearMarks()
    {
        RClass[] all = getAllClasses();
        for(RClass rc: all)
            rc.aaClearMarks();
    }
    
}
