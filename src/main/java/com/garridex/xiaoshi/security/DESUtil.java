/*
 * Encrypts and decrypts strings and files with DES, keyed from the device ID string held in sKey,
 * and offers a SHA-1 helper. Each method builds its own key from sKey and a fresh Cipher, so only
 * sKey, set once at class load, is shared between calls. encode passes the ciphertext through
 * Utils.Byte2HexStr, and decode reverses that with Utils.HexStr2Byte before decrypting. A string
 * encoded here can therefore only be decoded with the same sKey. The file methods are instance
 * methods that stream the data in 1024-byte chunks.
 */
package com.garridex.xiaoshi.security;

import com.garridex.xiaoshi.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {

    /**
     * Read once when the class loads. DESKeySpec uses the first 8 bytes of it and throws
     * InvalidKeyException if there are fewer than 8.
     */
    private static String sKey = Utils.getDeviceID();

    public static String encode(String software) throws Exception {
        Cipher cipher;
        try {
            // getBytes() uses the platform default charset, and decode rebuilds the text with new
            // String(result) under the same default, so a round trip needs both sides to share it.
            byte[] byteSource = software.getBytes();
            SecretKeyFactory skeyFactory = SecretKeyFactory.getInstance( "DES" ); //获取一个使用 DES 密钥工厂的 SecretKeyFactory 对象。
            byte[] keybyte = sKey.getBytes( );
            DESKeySpec desKeySpec = new DESKeySpec( keybyte );//创建 DESKeySpec 对象。
            Key key = skeyFactory.generateSecret( desKeySpec );//SecretKey
            // "DES" with no mode or padding takes the provider's defaults, and decode, EncryptFile
            // and DecryptFile request the same name, so any change here must be made in all of
            // them.
            cipher = Cipher.getInstance("DES");
            cipher.init( Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(byteSource );
            return Utils.Byte2HexStr(result);
        } catch (Exception e) {
            throw e;
        }
    }

    public static String decode( String hexcontent ) throws Exception {
        Cipher cipher;
        try {
            // Mirrors encode step for step in reverse: text form to bytes, same key derivation,
            // then DECRYPT_MODE.
            byte[] byteSource = Utils.HexStr2Byte( hexcontent );
            SecretKeyFactory skeyFactory = SecretKeyFactory.getInstance( "DES" );
            byte[] keybyte = sKey.getBytes( );
            DESKeySpec desKeySpec = new DESKeySpec( keybyte );
            Key key = skeyFactory.generateSecret( desKeySpec );
            cipher = Cipher.getInstance( "DES" );
            cipher.init( Cipher.DECRYPT_MODE, key);
            byte[] result = cipher.doFinal(byteSource );
            return new String( result );
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns the 20-byte SHA-1 digest of the input; it does not use sKey.
     */
    public static byte[] hashMethod( byte[] byteSource ) throws Exception {
        try {
            MessageDigest currentAlgorithm = MessageDigest.getInstance( "SHA-1" );
            currentAlgorithm.reset( );
            currentAlgorithm.update( byteSource );
            return currentAlgorithm.digest( );
        } catch ( Exception e ) {
            throw e;
        }
    }

    /**
     * Encrypts while reading: bytes pass through the CipherInputStream, and only encrypted output
     * reaches the destination file.
     */
    public void EncryptFile( String szSource, String szDestination ) throws Exception {

        InputStream in = null;
        OutputStream out = null;
        CipherInputStream cin = null;
        Cipher cipher;
        try {

            SecretKeyFactory skeyFactory = SecretKeyFactory.getInstance( "DES" );
            byte[] keybyte = sKey.getBytes( );
            DESKeySpec desKeySpec = new DESKeySpec( keybyte );
            Key key = skeyFactory.generateSecret( desKeySpec );
            cipher = Cipher.getInstance( "DES" );
            cipher.init( Cipher.ENCRYPT_MODE, key );
            in = new FileInputStream( szSource );
            out = new FileOutputStream( szDestination );
            cin = new CipherInputStream( in, cipher );
            byte[] buffer = new byte[ 1024 ];
            int r;
            // The loop ends when read returns -1. At end of stream CipherInputStream finalizes the
            // cipher, so the padded last block is included in what is written.
            while ( (r = cin.read( buffer )) > 0 ) {
                out.write( buffer, 0, r );
            }

        }catch ( Exception e ) {
            throw e;
        }finally {
            if ( cin != null ) cin.close(  );
            if ( in != null ) in.close(  );
            if ( out != null ) out.close(  );
        }

    }

    /**
     * Decrypts while writing: plain file bytes go into a CipherOutputStream that wraps the
     * destination file.
     */
    public void DecryptFile( String szSource, String szDestination ) throws Exception {

        InputStream in = null;
        OutputStream out = null;
        CipherOutputStream cout = null;
        Cipher cipher;
        try {

            SecretKeyFactory skeyFactory = SecretKeyFactory.getInstance( "DES" );
            byte[] keybyte = sKey.getBytes( );
            DESKeySpec desKeySpec = new DESKeySpec( keybyte );
            Key key = skeyFactory.generateSecret( desKeySpec );
            cipher = Cipher.getInstance( "DES" );
            cipher.init( Cipher.DECRYPT_MODE, key );
            byte[] buffer = new byte[ 1024 ];
            in = new FileInputStream( szSource );
            out = new FileOutputStream( szDestination );
            cout = new CipherOutputStream( out, cipher );
            int iCount;
            // A non-empty buffer only yields -1 at end of file, so this loop copies the whole
            // source.
            while ( (iCount = in.read( buffer )) >= 0 ) {
                cout.write( buffer, 0, iCount );
            }

        }catch ( Exception e ) {
            throw e;
        }finally {
            // Closing cout first finalizes the cipher and flushes the last decrypted block into
            // out. Closing out before cout would lose that block.
            if ( cout != null ) cout.close(  );
            if ( in != null ) in.close(  );
            if ( out != null ) out.close(  );
        }

    }

}
