/*
 * Decrypts AES content for the reader: single values arrive Base64-encoded and are decrypted
 * whole. Streams are wrapped so that Base64 decoding and AES/ECB/PKCS5 decryption happen as bytes
 * are read, and are then either copied into a caller's output or handed back to the caller to
 * read. The key string's default-charset bytes become the AES key, so that byte length must be 16,
 * 24 or 32, or cipher init fails. The entry methods read named entries from the shared zipFile
 * field. Most failures are printed and turned into null, false or a partial copy rather than
 * thrown.
 */
package com.prilano.drmdecoder;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import net.iharder.Base64;

public class DrmDecoder {

    /**
     * Archive read by getEncryptedEntry and getEntry; it must be assigned before either is called,
     * because both start with zipFile.getEntry.
     */
    ZipFile zipFile;

    /**
     * Exposes a string's UTF-8 bytes as an InputStream. UTF-8 is a charset every Java platform
     * must support, so the declared exception does not arise in practice.
     */
    public ByteArrayInputStream StringToStream(String bookmark) throws UnsupportedEncodingException {
        ByteArrayInputStream bm = new ByteArrayInputStream(bookmark.getBytes("UTF-8"));

        return bm;
    }

    public static String encrypt(String Data, String strKey) {
        try {
            Key key = new SecretKeySpec(strKey.getBytes(), "AES");
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            c.doFinal(Data.getBytes());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return null;
    }

    /**
     * Base64-decodes Data, decrypts it with the raw key bytes and builds a String with the
     * platform default charset. Bad Base64, a wrong key length or bad padding from a wrong key all
     * print the error and return null, so callers must check for null.
     */
    public static String decrypt(String Data, byte[] ByteKey) {
        byte[] decValue;
        try {
            Key key = new SecretKeySpec(ByteKey, "AES");
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            byte[] decodedValue = Base64.decode(Data);
            decValue = c.doFinal(decodedValue);

        } catch (Exception e) {
            System.out.println(e.toString());
            return null;
        }
        return new String(decValue);
    }

    /**
     * Copies the decrypted form of a Base64 text stream into out, 1024 bytes at a time, without
     * holding the whole content in memory. Because the finally block returns out, the caller gets
     * the same out whether the copy finished or stopped partway. Neither stream is closed here.
     */
    public OutputStream decryptStream_(InputStream ins, String strKey, OutputStream out) {
        byte[] buf = new byte[1024];
        try {
            // An options value of 0 makes this wrapper decode, so it yields binary ciphertext from
            // Base64 text.
            InputStream is = new Base64.InputStream(ins, 0);
            Key key = new SecretKeySpec(strKey.getBytes(), "AES");
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            try {
                InputStream ins2 = new CipherInputStream(is, c);

                while (true) {
                    int numRead = ins2.read(buf);
                    if (numRead < 0)
                        break;
                    out.write(buf, 0, numRead);
                }
            } catch (FileNotFoundException ex) {
                Logger.getLogger(DrmDecoder.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                // a read or write error just ends the copy
            }
        } catch (Exception d) {
            System.out.println(d.toString());
        } finally {
            return out;
        }
    }

    /**
     * Runs the same pipeline as decryptStream_ but reports the outcome. It returns true once the
     * stream is fully copied and false on any failure, in which case out may already hold part of
     * the data.
     */
    public Boolean decryptBitmap(InputStream ins, String strKey, OutputStream out) {
        byte[] buf = new byte[1024];
        try {
            InputStream is = new Base64.InputStream(ins, 0);
            Key key = new SecretKeySpec(strKey.getBytes(), "AES");
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            InputStream ins2 = new CipherInputStream(is, c);

            while (true) {
                int numRead = ins2.read(buf);
                if (numRead < 0)
                    break;
                out.write(buf, 0, numRead);
            }
        } catch (Exception d) {
            System.out.println(d.toString());
            return false;
        }

        return true;

    }


    /**
     * Builds the decoding and decrypting stream without reading from it, so decryption happens as
     * the caller reads; the caller must close it. Each timing is in whole seconds, so a step
     * running from 1,200 ms to 1,600 ms logs 1 - 1 = 0. Returns null if setup fails.
     */
    public InputStream decryptBitmap2(InputStream ins, String strKey) {
        InputStream ins2;
        try {
            long i1 = System.currentTimeMillis() / 1000;
            InputStream is = new Base64.InputStream(ins, 0);
            long i2 = System.currentTimeMillis() / 1000;
            Log.i("Time i1 i2: ", "" + (i2 - i1));

            long j1 = System.currentTimeMillis() / 1000;
            Key key = new SecretKeySpec(strKey.getBytes(), "AES");
            long j2 = System.currentTimeMillis() / 1000;
            Log.i("Time j1 j2: ", "" + (j2 - j1));

            long k1 = System.currentTimeMillis() / 1000;
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            long k2 = System.currentTimeMillis() / 1000;
            Log.i("Time k1 k2: ", "" + (k2 - k1));

            long l1 = System.currentTimeMillis() / 1000;
            c.init(Cipher.DECRYPT_MODE, key);
            long l2 = System.currentTimeMillis() / 1000;
            Log.i("Time l1 l2: ", "" + (l2 - l1));

            long m1 = System.currentTimeMillis() / 1000;
            ins2 = new CipherInputStream(is, c);
            long m2 = System.currentTimeMillis() / 1000;
            Log.i("Time l1 l2: ", "" + (m2 - m1));

            return ins2;
        } catch (Exception d) {
            System.out.println(d.toString());
        }

        return null;

    }


    /**
     * Used for input that is already raw ciphertext, so no Base64 layer is added. Returns the
     * decrypting stream, or null if setup fails.
     */
    public InputStream decryptBitmap_noBase64(InputStream ins, String strKey) {
        InputStream ins2 = null;

        try {
            Key key = new SecretKeySpec(strKey.getBytes(), "AES");
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            ins2 = new CipherInputStream(ins, c);

            return ins2;
        } catch (Exception d) {
            System.out.println(d.toString());
        }

        return null;
    }


    /**
     * Writes the named entry's decrypted content to outputStream through decryptStream_, which
     * absorbs its own decryption errors. The finally block returns the entry, or null when it is
     * absent, and discards any exception. Callers should therefore test the result rather than
     * rely on exceptions.
     */
    public ZipEntry getEncryptedEntry(String EntryName, String strKey, OutputStream outputStream) throws ClassNotFoundException, GeneralSecurityException, InterruptedException {
        ZipEntry zipEntry = zipFile.getEntry(EntryName);
        InputStream inputStream;
        try {
            if (zipEntry != null) {
                System.out.println(EntryName + "css/print.css found in Zip file");
                inputStream = zipFile.getInputStream(zipEntry);

                decryptStream_(inputStream, strKey, outputStream);

            } else
                System.out.println(EntryName + "css/print.css not found in Zip file");
        } catch (UnsupportedEncodingException exu) {
            System.out.println("Error opening zip file" + exu);
        } catch (IOException ex) {
            Logger.getLogger(DrmDecoder.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            return zipEntry;
        }
    }

    /**
     * Copies the entry's bytes unchanged into outputStream and closes the entry stream afterwards.
     * Like getEncryptedEntry, it returns the entry or null, and read errors are only logged.
     */
    public ZipEntry getEntry(String EntryName, OutputStream outputStream) throws ClassNotFoundException, GeneralSecurityException, InterruptedException {
        ZipEntry zipEntry = zipFile.getEntry(EntryName);
        InputStream inputStream;
        try {
            if (zipEntry != null) {
                System.out.println(EntryName + "css/print.css found in Zip file");
                inputStream = zipFile.getInputStream(zipEntry);
                byte[] buf = new byte[1024];
                while (true) {
                    int numRead = inputStream.read(buf);
                    if (numRead == -1)
                        break;
                    outputStream.write(buf, 0, numRead);
                }
                inputStream.close();

            } else
                System.out.println(EntryName + "css/print.css not found in Zip file");
        } catch (UnsupportedEncodingException exu) {
            System.out.println("Error opening zip file" + exu);
        } catch (IOException ex) {
            Logger.getLogger(DrmDecoder.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            return zipEntry;
        }
    }


}
