/* Stand-in for KISA's native crypto library: an empty shared object, so that System.loadLibrary("KISACrypto") succeeds. The SEED work is done in Java (stubs/seed/org/kisa/SEED.java). */
