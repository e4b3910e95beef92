/* Stand-in for the native library "dicom" (libdicom.so). It is empty: System.loadLibrary("dicom") only needs it to
 * load. The library's work is done by the Java stand-in com.elviro.annetconsultation.jni.DcmtkJni in stubs/java. */
