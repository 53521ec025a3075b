/* Stand-in for the native iconv library that the scan screens load with System.loadLibrary("iconv"):
   the decoding is done in Java (net.sourceforge.zbar stand-in), so the library is empty. */
