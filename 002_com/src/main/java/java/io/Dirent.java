package java.io;

/**
  Dirent is a structure of directory entry information. It is filled
  by the posix_readdir native method. */
class Dirent {
    public String d_name;
    public byte d_type;
    /**
     * High bit set marks an unknown type. xGetList skips any entry with a bit above 0x7f set.
     */
    public static final byte JSI_FILE_DT_UNKNOWN = (byte) 0x80; /* unknown entry type */
}
