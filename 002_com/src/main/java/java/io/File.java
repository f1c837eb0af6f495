package java.io;

import java.util.ArrayList;

/** A class to represent files and directories. Both directories and
  files may be represented by the same path - as you can see from
  the methods below there is no real distinction between them
  */
public class File {

    /**
      The combined path. Exists for both files and directories */
    private final String path;

    /**
      The file name. Only the bit without path info. */
    private final String name;

    /**
      Whether or not the file is previously known to be absolute.
      */
      private final boolean fIsAbsolute;

  /**
   * Set once in the static initializer from os.name. It only affects the absolute-path check.
   */
  private static boolean IS_DOSTYPE_FS = false;
  
	/** The user directory, shared among all File objects */
	private static final File USERDIR;
	
  /** The posix constant S_IFMT - file type mask */
	private static final int JSI_FILE_S_IFMT = 0170000;

  /** The posix constant S_IFDIR - directory */
	private static final int JSI_FILE_S_IFDIR = 0040000;
	
  /** The posix constant S_IFREG - regular file*/	
	private static final int JSI_FILE_S_IFREG = 0100000;

  /** The posix constant O_RDONLY - open read only */
	static final int JSI_FILE_O_RDONLY = 0x0001;

  /** The posix constant O_RDWR - open read-write */
	static final int JSI_FILE_O_RDWR = 0x0004;
	
  /** The posix constant O_CREAT - create */
	static final int JSI_FILE_O_CREAT = 0x0008;

	/* Size of the stat buffer */
	private static final byte STATBUFLEN = 21;

  /** The path separator character (dir separator)*/
  private final static char SEPARATOR_CHAR = '/';

  private final static String SEPARATOR_STR="/";

  
  static {
    Object pDefUserDir = null;
    String sDefUserDir = DirOps.nGetUserDir();
    // Class initialization fails when the native call returns null, so File cannot be used at all
    // then.
    if( sDefUserDir == null ) {
		throw new RuntimeException( "nGetUserDir() failed." );
	} else {
        USERDIR = new File( sDefUserDir );
	}
    /*check for DOS type FS*/
    String os = System.getProperty("os.name");
    // Any os.name containing "windows", in any case, enables drive-letter absolute paths.
    if(os != null){
        if(os.toLowerCase().indexOf("windows") != -1){
            IS_DOSTYPE_FS = true;
        }
    }
  }
  
  /**
		Creates a new File object from the pathname provided by 
		<tt>path</tt> value.*/
  public File(String path) {
    // The path is normalized first, and name and the absolute flag come from the normalized form.
    // "a//b/" becomes "a/b" with name "b".
    this.path = xRemoveDuplicateAndLastSeparators( path );
    this.fIsAbsolute = xIsAbsolutePath( this.path );
    this.name = xGetName( this.path );
  }
  
  /**Creates a new File object by connecting <tt>path</tt>
		argument to <tt>parent</tt> argument. If parent does not end in the 
		separator char it will be added before
		connecting with the <tt>parent</tt> argument.*/
  public File(File parent,String path) {
    // A null parent counts as empty, which gives the child path alone.
    this.path = xCombinePath( (parent == null ? "" : parent.path), path );
    this.fIsAbsolute = xIsAbsolutePath( this.path );
    this.name = xGetName( this.path );
  }

  /**
    Creates a new File object by connecting <tt>path</tt> argument
		to the <tt>parent</tt> argument.*/
  public File(String parent, String path) {
  	String pPath = "";
  	if ( parent != null) {
      pPath = xRemoveDuplicateAndLastSeparators (parent);
    }
    this.path=xCombinePath(pPath,path);
    this.fIsAbsolute = xIsAbsolutePath( this.path );
    this.name = xGetName( this.path );
  }

  /** Deletes the target dir or file.
    true is returned iff successful.
    */
  public boolean delete(){
		// The type is checked first to choose rmdir or unlink. A missing path returns false
		// without any native call.
		if( exists() ) {
			if( isDirectory() ) {
	    	  return  0 <= DirOps.nRmDir( this.path );
			} else {
			  return 0 <= posix_unlink( this.path );
			}
		}
		return false;
	}

  /** checks to see whether or not the file or directory exists.
    true is returned iff successful.
    */
	public boolean exists(){
		int[] pStatBuf = new int[STATBUFLEN];
		return 0 <= posix_stat(this.path, pStatBuf);
	}

  /** Returns the length from the stat info, or 0 if the stat fails.*/
	public long length(){
		int[] pStatBuf = new int[STATBUFLEN];
		if( 0 <= posix_stat(this.path, pStatBuf) ) {
			// Stat slots 1 and 2 hold the high and low 32 bits of the size. The low half is masked
			// so it is not sign-extended: slots 1 and -1 give 0x1FFFFFFFF.
			return (((long) pStatBuf[1]) << 32 ) | (pStatBuf[2] & 0x00000000FFFFFFFFL) ;
		} else {
			return 0;
		}
	}

  /** If the object represents a directory, then all names in the
    dir are retrieved. The files are returned as an array of File
    objects.
    */
	public File[] listFiles(){
        // null when the directory cannot be listed. An empty directory gives an empty array.
        ArrayList<String> pRetList = xGetList( this.path );
    	File[] flistobj=null;
        
        if( pRetList != null ) {
			flistobj = new File[pRetList.size()];
            for( int i=0; i<flistobj.length; i++){
				flistobj[i] = new File( this, pRetList.get(i) );
			}
		}
        return flistobj;
    }

  /** Creates the corresponding directory. Returns true iff successful.*/
	public boolean mkdir(){
		return 0 <= DirOps.nMkDir( this.path );
	}

  /**
    If the target file object is a dir, then all file and dir
    names are returned.
    */
	public String[] list() {
		ArrayList<String> pRetList = xGetList(this.path);
    	String[] flistobj=null;
    
    	if( pRetList != null ) {
    		flistobj = new String[pRetList.size()];
    		for( int i=0; i<flistobj.length; i++) {
    			flistobj[i] = pRetList.get(i);
    		}    
    	}
    	return flistobj;
	}

  /**
    Rename the specified File instance. This will work if the
		specified File object is a directory or a file.
		true is returned iff successful.*/
	public boolean renameTo(File file){
		return DirOps.posix_rename(this.path,file.path) >= 0 ;
	}

  /**
		Tests whether the specified abstract pathname is a file.
		true is returned iff the file exists and it's a file.
		*/
	public boolean isFile(){
		int[] pStatBuf = new int[STATBUFLEN];
		
		if( 0 <= posix_stat(this.path, pStatBuf) ) {
			// Slot 0 holds the mode bits.
			return (pStatBuf[0] & JSI_FILE_S_IFMT) == JSI_FILE_S_IFREG;
		}
		return false;
	}

  /**
    Tests whether the file is a directory. true is returned
    iff the file exists and it's a directory.
    */
	public boolean isDirectory(){
       	int[] pStatBuf = new int[STATBUFLEN];
		
		if( 0 <= posix_stat(this.path, pStatBuf) ) {
			return (pStatBuf[0] & JSI_FILE_S_IFMT) == JSI_FILE_S_IFDIR;
		}
		return false;
	}

  /**
    The full path name (relative or absolute).
    */
  public String getPath(){
    return this.path;
  }

  /**
    Gets the name of the file without any path info.
    */
  public String getName(){
    return this.name;
  }


  /**
		Gets the parent dir. null is returned if no parent dir exists.*/
  public String getParent() {
    String path = this.path;
    // Looks for the last separator. "a/b/c" gives "a/b", while "/a" and "c" give null.
    for(int i = path.length() - 1; i >= 0; i--) {
      if(path.charAt(i) == SEPARATOR_CHAR) {
        if (i != 0 ) {
          return path.substring(0, i);
        } else {
          break;
        }
      }
    }
    return null;
  }

  /**
    Returns parent dir as a File object.*/
  public File getParentFile() {
    String parent = getParent();
    File parentFile = null;
    
    if(parent != null)
      parentFile = new File( parent );
    return parentFile;
  }

  /**
    Returns true iff the pathname is absolute.
    */
  public boolean isAbsolute(){
    return this.fIsAbsolute;
  }


  /**
    Gets the absolute path for this dir or file.
    */
  public String getAbsolutePath(){
    if( this.fIsAbsolute)
      return this.path;
    
    // A relative path is resolved against USERDIR, which is fixed when the class loads.
    return ( new File( USERDIR, this.path ) ).getPath();
  }

  /**
    Gets the absolute dir or file object.*/
  public File getAbsoluteFile(){
    if( this.fIsAbsolute )
      return this;
    return new File( USERDIR, this.path );
  }

	
  public boolean createNewFile() throws IOException{
    // Returns false without opening when the path exists. A failed open or close raises
    // IOException.
    if( exists() ){
      return false;
    }
    int posfd;
    if( 0 > (posfd = posix_open(this.path, JSI_FILE_O_RDWR | JSI_FILE_O_CREAT ) ) ){
      throw new IOException("open failed");
    }
    if( 0 > posix_close(posfd) ){
      throw new IOException("close failed");
    }
    return true;
  }

	public String toString(){
		return this.getPath();
	}

	/**
		A native method. Implementation not platform independent*/
	static native int posix_open(String fileName,int oflag);
	
	/**
		A native method. Implementation not platform independent*/
	static native int posix_close(int fd);
	
	/**
		Calls C unlink function. Native method.*/
	private static native int posix_unlink(String fileName);

	/**
    Returns the length of the file given by <tt>fd</tt>*/
	static native long length(int fd);
	
	/**
		Write a stat struct into the statBuf array.*/
	private static native int posix_stat(String path,int[] statBuf);

  /**
		Concatenate parent with child taking into account the possible
		separators. The returned string is the pathname to the child.
		*/
  private static String xCombinePath(String parent, String path) {
    // Only the child is normalized here. "a/" with "/b" gives "a/b".
    String childPath = xRemoveDuplicateAndLastSeparators (path);
    int len = parent.length();
    StringBuilder parentPath=new StringBuilder(parent);
    boolean parentEndsWithSep = len > 0 && parent.charAt(len-1) == SEPARATOR_CHAR;
    boolean childStartsWithSep = childPath.startsWith (SEPARATOR_STR);
    if (parentEndsWithSep) {
      if (childStartsWithSep)
        childPath = childPath.substring(1);
    } else {
      // No separator is added when the parent or the child is empty. "a" with "" gives "a".
      if (!childStartsWithSep && (childPath.length() > 0) && (len != 0))
        parentPath.append(SEPARATOR_CHAR);
    }
    parentPath.append(childPath);
    return parentPath.toString();
  }


  /**
		Function wich removes duplicated separators in pathname.
		Returns the new pathname. */
  private static String xRemoveDuplicateAndLastSeparators(String path) {
    // Collapses runs of separators to one, then drops a trailing one unless the path is just "/".
    // "//a///b/" becomes "/a/b".
    char pathAr[] = path.toCharArray();
    char tmpPathAr[] = new char[pathAr.length];

    boolean isAiSep,isBiSep = false;

    int to = 0;

    for(int from = 0; from < pathAr.length; from++) {
      isAiSep = (pathAr[from] == SEPARATOR_CHAR);

      if (!isBiSep) {
        tmpPathAr[to++] = pathAr[from];
        isBiSep = isAiSep;
      } else {
        isBiSep = isAiSep ;
        if(!isAiSep) {
          tmpPathAr[to++] = pathAr[from];
        }
      }
    }

    /*get rid of last slash*/
    if((to > 1) && (tmpPathAr[to - 1] == SEPARATOR_CHAR)) to--;

    // The original string is returned when nothing was removed.
    return ((to != tmpPathAr.length)) ? new String  ( tmpPathAr, 0, to) : path;
  } 

	

/**
		Returns true if the pathname represents an absolute path
		Must only be called by the constructors	*/
  private static boolean xIsAbsolutePath( String pathName ) {
    // On DOS-type systems "C:/x" counts as absolute. The length must exceed 3, so "C:/" alone
    // falls through to the leading-separator check.
    if (IS_DOSTYPE_FS &&
      (pathName.length() > 3) &&
      (pathName.charAt(1) == ':') &&
      (pathName.charAt(2) == SEPARATOR_CHAR)) {

      char driveChar = Character.toUpperCase(pathName.charAt(0));

      if (driveChar >= 'A' && driveChar <= 'Z') {
        return true;
      }
    }

  if (pathName.length() > 0) {
      return pathName.charAt(0) == SEPARATOR_CHAR;
    }
    return false;

  }


    /* xGetName()
     *
		Extract the filename from a pathname.
   		This private method should only be called by the constructors. 
        Returns the file name without path info. */ 
    private static
	String xGetName( String path ) {
	int iPath = path.length();
	// Returns the text after the last separator. "/" gives "", and a path without a separator is
	// returned whole.
	while(--iPath >=0) {
	    if(path.charAt(iPath) == SEPARATOR_CHAR)
		return path.substring(iPath +1);
	}
	return path;
    }


  /**
		Get the directory & file lists */
  private static  ArrayList<String> xGetList(String path) {
    boolean isOk = false;
    int pDir = DirOps.posix_opendir(path);
    ArrayList<String> pRetList = null;
    try {
      // A return of 0 from opendir is treated as failure, and the list stays null.
      if(pDir != 0) {
        pRetList = new ArrayList<String>();
        Dirent pDirent = new Dirent();
        while ( DirOps.posix_readdir(pDir, pDirent) != 0) {
          String fname = pDirent.d_name;
          // The length test lets longer names skip the equals calls.
          if( fname.length() <= 2 && (fname.equals(".") || fname.equals(".."))) {
            /* skip . and .. */
          } else if(( pDirent.d_type & ~0x7f) != 0) {
          /* skip entries of unknown type */
          } else {
            pRetList.add(fname);
					}
				}
			isOk = true;
			}
		} finally {
			// A nonzero result from closedir makes the whole listing fail.
			if(( isOk) && (DirOps.posix_closedir(pDir) != 0)) {
				isOk = false;
			}
		}

		if(! isOk)
			pRetList = null;
		
    return pRetList;

	}

}
