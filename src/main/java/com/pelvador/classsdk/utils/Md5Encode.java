/*
 * Computes MD5 digests of a file or a string and renders them as lowercase hexadecimal text. Both
 * getMD5 overloads feed bytes to a MessageDigest and pass the 16-byte result to
 * byteToHexStringSingle, so a digest becomes 32 characters. Failures are printed and reported as a
 * null return rather than thrown.
 */
package com.pelvador.classsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Encode {
    final static String TAG = "Md5Encode";
    //用来将字节转换成 16 进制表示的字符
    static char hexDigits[] = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f'
    };


    /**
     * Masking with 0xFF first turns the signed byte into 0 to 255, so byte -1 becomes ff rather
     * than ffffffff. Values below 16 give one digit and get a leading 0, so 0x0A becomes 0a. An
     * empty array gives an empty string.
     */
    public static String byteToHexStringSingle(byte[] b) {  //byte转换为String
        StringBuffer buffer = new StringBuffer();
        for( int i = 0; i < b.length; i++ ) {
            if( Integer.toHexString( b[i] & 0xFF ).length() == 1 ) {
                buffer.append( "0" );
                buffer.append( Integer.toHexString( b[i] & 0xFF ) );
            } else {
                buffer.append( Integer.toHexString( b[i] & 0xFF ) );
            }
        }
        return buffer.toString();
    }

    /**
     * Reads the file in 2048-byte chunks and updates the digest with only the byteCount bytes
     * actually read, so a short last chunk adds no stale data. Any exception, including a missing
     * file, leaves fileMd5 null. The finally block closes the stream whether or not reading
     * succeeded.
     */
    public static String getMD5( File file ) {
        FileInputStream in = null;
        String fileMd5 = null;
        try {
            MessageDigest digester = MessageDigest.getInstance( "MD5" );
            in = new FileInputStream( file );
            byte[] bytes = new byte[2048];
            int byteCount;
            while( ( byteCount = in.read( bytes ) ) != -1 ) {
                digester.update( bytes, 0, byteCount );
            }
            byte[] digest = digester.digest();
            fileMd5 = byteToHexStringSingle( digest );
        } catch( Exception e ) {
            e.printStackTrace();
        } finally {
            if( in != null ) {
                try {
                    in.close();
                } catch( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
        return fileMd5;
    }

    /**
     * 针对字符串进行 md5 加密
     *
     * @return md5 加密后的字符串
     */
    public static String getMD5( String string ) {
        String str = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance( "MD5" );
            // Encoding as UTF-8 fixes the byte form, so the same text gives the same digest
            // whatever the device's default charset.
            byte[] bytes = string.getBytes( "utf-8" );
            byte[] digest = messageDigest.digest( bytes );
            str = byteToHexStringSingle( digest );
        } catch( NoSuchAlgorithmException e ) {
            e.printStackTrace();
        } catch( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }
        return str;
    }
}
