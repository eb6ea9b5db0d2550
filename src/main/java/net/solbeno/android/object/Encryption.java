/*
 * Encrypts or decrypts whole files with triple DES in CBC mode and PKCS5 padding, copying 1 KB
 * chunks between a file stream and a cipher stream. Both directions take their cipher from
 * createCipher, which derives the key from the MD5 digest of C.ZIG and uses one fixed IV, so
 * decrypt reverses encrypt only while both derive them identically. Opening either file can throw
 * FileNotFoundException to the caller; later errors are printed and reported as false.
 */
package net.solbeno.android.object;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.solbeno.android.net.C;

public class Encryption {

    /**
     * Returns a cipher initialised for the given Cipher mode, or null after printing the trace if
     * the algorithm, padding, key, IV or UTF-8 encoding is rejected.
     */
    private static Cipher createCipher(int mode) {
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            byte[] digestOfPassword = md.digest(C.ZIG.getBytes("utf-8"));
            byte[] keyBytes = new byte[24];
            // MD5 yields 16 bytes, so this fills keyBytes[0..15] and leaves 16..23 for the loop
            // below.
            System.arraycopy(digestOfPassword, 0, keyBytes, 0, digestOfPassword.length);
            // 24-byte triple DES key: the first 8 bytes are repeated after the 16-byte digest
            for(int i = 0, j = 16; i < 8;) keyBytes[j++] = keyBytes[i++];

            SecretKey key = new SecretKeySpec(keyBytes, "DESede");
            // The IV length of 8 matches the DESede block size, and both modes must use the same
            // IV.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);

            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(mode, key, iv);

            return cipher;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean decrypt(File in, File out) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(in);
        OutputStream fos = new FileOutputStream(out);
        byte[] buf = new byte[1024];
        try {
            InputStream cis = new CipherInputStream(fis, createCipher(Cipher.DECRYPT_MODE));
            // read returns -1 only at end of input; the cipher stream strips the padding there, so
            // the last chunk can be shorter than the 1024-byte buffer.
            while (true) {
                int c = cis.read(buf);
                if (c < 0) break;
                fos.write(buf, 0, c);
            }
            fos.close();
            cis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean encrypt(File in, File out) throws FileNotFoundException {
        InputStream is = new FileInputStream(in);
        FileOutputStream fos = new FileOutputStream(out);
        byte[] buf = new byte[1024];
        try {
            OutputStream cos = new CipherOutputStream(fos, createCipher(Cipher.ENCRYPT_MODE));
            while (true) {
                int c = is.read(buf);
                if (c < 0) break;
                cos.write(buf, 0, c);
            }
            // Closing the cipher stream writes the final padded block and closes the file stream;
            // without it the output would lack its last block.
            cos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;        
    }
}
