/*
 * romizer.h - template that the romizer copies to the top of its C output.
 *
 * It states the VM formats the romizer writes: the C types of the romized class library
 * (below), the VM opcode numbering, and the CAP file layout that CapBuilder writes and the
 * loader of the VM (or its stand-in) reads. Nothing here needs a system header.
 *
 * ======================================================================================
 * CAP file (CapBuilder -o app.cap)
 * ======================================================================================
 * Notation: u1/u2/u4/s4/s8 are big-endian fixed-size numbers. VU is an unsigned number in
 * big-endian groups of 7 bits, 1 to 5 bytes, every byte but the last with bit 0x80 set
 * (300 = 0x82 0x2C). IDs are 1-based; ID 0 means "none". "utf8" is a UTF8 ID (below).
 *
 * Header
 *   u4  magic 0x53524D41 ("SRMA")
 *   u4  image length in bytes, from the magic up to and including the checksum
 *   u2  flags: bit0 string constants as UCS-2 table, bit1 method reduction, bit2 float support
 * Module record (own module), then VU n and n dependency-module records, each:
 *   VU len, len bytes maker;  VU len, len bytes name;  u2 major;  u2 minor
 *   (no -module: maker and name empty, version 0.0)
 * Counts
 *   VU classes (external + local)     VU fields (external + local)
 *   VU methods (external + local + not-implemented interface methods)
 *   VU constant pool size (entries; a long/double takes 2)
 *   VU entry class ID (0: none)       VU entry method ID (0: none)
 * UTF8 table:  VU n, n x (VU len, len bytes of class-file UTF-8). UTF8 ID k = k-th entry.
 * UCS-2 table (only when flags bit0):  VU n, n x (VU len, len x u2 UTF-16 chars)
 * External references (class IDs 1..n, field IDs 1..n, method IDs 1..n)
 *   VU n, n x (VU name utf8)                              classes, found by name
 *   VU n, n x (VU owner class ID, VU name utf8, VU descriptor utf8)   fields
 *   VU n, n x (VU owner class ID, VU name utf8, VU descriptor utf8)   methods
 * Local classes (IDs continue after the external classes), VU n, n x class record:
 *   VU  name utf8 ("a/b/C", "[I", "[La/b/C;")
 *   u2  access flags of the class file (0x0001 public, 0x0010 final, 0x0020 super,
 *       0x0200 interface, 0x0400 abstract)
 *   VU  superclass ID (0: none, java/lang/Object only)
 *   VU  n, n x VU interface class ID (direct superinterfaces)
 *   VU  instance size in cells, the superclasses' fields included (long/double: 2 cells)
 *   VU  static field cells of this class
 *   VU  method table size in slots (0 for interfaces and arrays)
 *   VU  source file utf8 (0: none)
 * Local fields (IDs continue after the external fields), VU n, n x:
 *   VU class ID, u2 access flags, VU name utf8, VU descriptor utf8,
 *   VU constant pool index of the ConstantValue (0: none)
 *   A field's cell is its position among the fields of its kind: instance fields count
 *   after the superclass's instance cells, static fields from 0 in the class's statics.
 * Local methods (IDs continue after the external methods), VU n, n x:
 *   VU class ID, u2 access flags (0x4000: <clinit>, 0x8000: <init>), VU name utf8,
 *   VU descriptor utf8; then, unless abstract (0x0400) or native (0x0100):
 *   VU max_stack, VU max_locals, VU code length, VU line entries, VU handlers,
 *   VU original code length, VU local variables, VU address map pairs,
 *   code bytes (VM opcodes, below; pool operands are u2 global pool indexes),
 *   lines (VU pc, VU line), handlers (VU start, VU end, VU handler pc,
 *   VU pool index of the catch class, 0: any), local variables (VU start pc, VU length,
 *   VU slot, VU name utf8, VU descriptor utf8), address pairs (VU original pc, VU new pc)
 * Not-implemented interface methods (method IDs follow the local methods), VU n, n x:
 *   VU class ID of the abstract class whose table has the slot, VU interface method ID
 * Method tables, one per local class that is neither interface nor array, VU n, n x:
 *   VU class ID, VU slots, slots x VU method ID (0: the entry the superclass's table has
 *   in that slot). A method's slot is its position here; it overrides the slot of the
 *   superclass method with the same name and descriptor.
 * Constant pool (global index 1.. in this order; index 0 unused)
 *   VU n strings: UCS-2 mode: the n entries of the UCS-2 table in order, nothing more;
 *                 else n x VU utf8
 *   VU n ints, n x s4          [flags bit2: VU n floats, n x s4 (IEEE bits)]
 *   VU n longs, n x s8         [flags bit2: VU n doubles, n x s8 (IEEE bits)]
 *   VU n classes, n x VU class ID
 *   VU n fields, n x VU field ID
 *   VU n methods, n x VU method ID
 * Checksum
 *   u2  CRC-16/CCITT (polynomial 0x1021, initial 0xFFFF, not reflected, no final xor) of
 *       every image byte before it, length field included. The image ends here.
 * Appended resources (-res dir; optional, after the image, not counted in the length):
 *   u4 n, n x u4 offset of the entry from the start of this part, then n entries:
 *   u2 (name length + 1), '/', name bytes (UTF-8), u4 data length, data
 *
 * ======================================================================================
 * VM opcode numbering (BCODE.toObfuscatorBCODE)
 * ======================================================================================
 *   JVM 0..177 (nop .. return)            same value
 *   178 getstatic 178, putstatic 180, getfield 182, putfield 184; for a long/double field
 *       the VM opcode is that value + 1 (179, 181, 183, 185)
 *   JVM 182..202 (invokevirtual .. breakpoint)   value + 4 (186 .. 206)
 *   romizer's own: 203 invokestatic of a SimpleNative class -> 207,
 *       204 invokespecial non-virtual -> 208, 205 invokespecial of a super method -> 209,
 *       206 INVOKESTATICCAP -> 210, 207 NEWINSTANCECAP -> 211
 *   invokedynamic (186) and opcodes above 201 are never emitted.
 *
 * ======================================================================================
 * Build switches of the generated C (defaults below)
 * ======================================================================================
 *   NANO_LITTLE_ENDIAN / NANO_BIG_ENDIAN   byte order (little when neither is defined)
 *   JDWP (0)  ENABLE_CHECKCAST (1)  METHOD_TABLE_ENABLE (1)  LOADABLE (1)  FLOAT_SUPPORT (0)
 *   GLCD_PIXEL_BYTES (2)
 *   Output of -le/-be/-jdwp/-nojdwp checks these with #error: give the same on the
 *   compiler's command line (-DNANO_BIG_ENDIAN, -DJDWP=1).
 */
#ifndef ROMIZER_H
#define ROMIZER_H

#if !defined(NANO_LITTLE_ENDIAN) && !defined(NANO_BIG_ENDIAN)
  #define NANO_LITTLE_ENDIAN
#endif
#ifndef JDWP
  #define JDWP 0
#endif
#ifndef ENABLE_CHECKCAST
  #define ENABLE_CHECKCAST 1
#endif
#ifndef METHOD_TABLE_ENABLE
  #define METHOD_TABLE_ENABLE 1
#endif
#ifndef LOADABLE
  #define LOADABLE 1
#endif
#ifndef FLOAT_SUPPORT
  #define FLOAT_SUPPORT 0
#endif
#ifndef GLCD_PIXEL_BYTES
  #define GLCD_PIXEL_BYTES 2
#endif
#ifndef NULL
  #define NULL ((void *) 0)
#endif

typedef unsigned char  nano_u1;
typedef unsigned short nano_u2;
/*
 * A cell holds a 32-bit value or an address (the VM's target has 32-bit pointers). Where
 * pointers are wider (a host compiler) cells widen with them, so that the address constants
 * in TotalConstantPool[] and in image objects stay constant expressions.
 */
#if defined(__SIZEOF_POINTER__) && (__SIZEOF_POINTER__ > 4)
typedef __UINTPTR_TYPE__ nano_u4;
typedef __INTPTR_TYPE__  nano_s4;
#else
typedef unsigned int nano_u4;
typedef int          nano_s4;
#endif

/* class status values */
#define CLASS_NOT_INITIALIZED 0
#define CLASS_INITIALIZING    1
#define CLASS_INITIALIZED     2
#define CLASS_ERROR           3

typedef struct _ClassFileT ClassFileT;
typedef void (*nativefunc)(void);

/* An entry of UTF8_TABLE: u2 length in the table's byte order, the bytes, a pad to even. */
typedef struct _Utf8InfoT {
    nano_u2 length;
    nano_u1 bytes[1];
} Utf8InfoT;

typedef struct _NameAndTypeT {
    const Utf8InfoT *name;
    const Utf8InfoT *descriptor;
} NameAndTypeT;

/* Runtime cell of an object (lock and bookkeeping); romized objects have theirs in
 * static_pages[], the VM writes them. */
typedef struct _CellT {
    struct {
        struct {
            nano_u4 flags;  /* 0x8000 | index in static_pages[] for romized objects */
            nano_u4 lock_owner;
            nano_u4 lock_count;
            nano_u4 wait_queue;
            nano_u4 next;
            nano_u4 reserved;
        } s;
    } u;
} CellT;

typedef struct _ObjectHeaderT {
  #if (JDWP == 1)
    nano_u4 id;              /* JDWP object id */
  #endif
    CellT *cell;
    ClassFileT *clazz;
    void *reserved;
} ObjectHeaderT;

typedef struct _InstanceT {
    ObjectHeaderT h;
    nano_s4 field[1];
} InstanceT;

/* an array whose elements live apart from the header (romized byte/short/int arrays) */
typedef struct _ArrayT {
    ObjectHeaderT h;
    nano_u4 isPrimitive;
    nano_u4 length;          /* bytes */
    void *data;
} ArrayT;

typedef struct _RomizeInstanceT {
    const char *name;        /* resource path "/dir/file", NULL for an object no one names */
    InstanceT *instance;
    CellT cell;
} RomizeInstanceT;

/* A method. Bytecode methods (MethodDefBytecodeR<n>T, typedef'd in the output) and natives
 * start with it. */
typedef struct _MethodInfoT {
    ClassFileT *clazz;
    nano_u2 access_flags;    /* 0x4000 <clinit>, 0x8000 <init> */
    nano_u2 arg_size;        /* argument cells, this included */
  #if (METHOD_TABLE_ENABLE == 1)
    nano_u2 method_index;    /* slot in the method table of the class */
  #endif
    NameAndTypeT nt;
} MethodInfoT;

typedef struct _MethodDefNativeT {
    MethodInfoT header;
    nativefunc func;
} MethodDefNativeT;

typedef struct _LineNumberT {
    nano_u2 start_pc;
    nano_u2 line_number;
} LineNumberT;

typedef struct _ExceptionHandlerT {
    nano_u2 start_pc;
    nano_u2 end_pc;
    nano_u2 handler_pc;
    nano_u2 catch_type;      /* TotalConstantPool index of the class, 0: any */
} ExceptionHandlerT;

typedef struct _AddrCvtTblT {
    nano_u2 old_addr;
    nano_u2 new_addr;
} AddrCvtTblT;

typedef struct _VariableTblT {
    nano_u2 start_pc;
    nano_u2 length;
    nano_u2 index;
    const Utf8InfoT *name;
    const Utf8InfoT *descriptor;
} VariableTblT;

typedef struct _FieldInfoT {
    ClassFileT *clazz;
    nano_u2 access_flags;
    nano_u2 constant_value;  /* TotalConstantPool index, 0: none */
    NameAndTypeT nt;
    nano_u2 field_index;     /* cell: instance fields after the superclass's, statics from 0 */
} FieldInfoT;

/*
 * Status record of a class: ClassStatus<n>T, typedef'd in the output for n static cells:
 *   struct { void *init_thread; struct { nano_u4 status; nano_u4 statics[n]; } s; }
 * A class object (one per class, <name> as in cfs[]):
 */
struct _ClassFileT {
  #if (JDWP == 1)
    nano_u4 type_id;
  #endif
    const Utf8InfoT *name;
    nano_u2 access_flags;
    nano_u2 instance_size;               /* cells, superclasses included */
    const ClassFileT *super_class;       /* NULL for java/lang/Object */
    nano_u2 interfaces_count;
    nano_u2 fields_count;
    nano_u2 methods_count;
    nano_u2 vtable_size;
    const ClassFileT * const *interfaces;
    const FieldInfoT *fields;
    const MethodInfoT * const *methods;
    const MethodInfoT * const *vtable;   /* slot -> method */
    void *status;                        /* its ClassStatus<n>T */
    const Utf8InfoT *source_file;
};

typedef struct _ClassLoaderT {
    const nano_u4 *constant_pool;        /* TotalConstantPool */
    nano_u2 string_end;                  /* CP_STRING_END_INDEX */
    nano_u2 long_start;                  /* CP_LONG_START_INDEX */
    nano_u4 utf8_size;
    const unsigned char *utf8_table;
    const unsigned short *cpstr_table;   /* UCS-2 strings: u2 length, chars */
    const ClassFileT * const *classes;   /* cfs */
    CellT **runtime;                     /* String objects of the string constants */
    nano_u2 class_count;
  #if (LOADABLE == 1)
    const nano_u1 *image;                /* CAP image of a loaded module */
    struct _ClassLoaderT *parent;
    nano_u4 image_size;
    void *module;
    void *resources;
    nano_u1 used;
  #endif
  #if (METHOD_TABLE_ENABLE == 1)
    const MethodInfoT * const * const *method_tables;
  #endif
} ClassLoaderT;

#endif /* ROMIZER_H */
