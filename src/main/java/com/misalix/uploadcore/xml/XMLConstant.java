/*
 * Holds an XML declaration string and a set of name strings, shared as public static fields.
 */
package com.misalix.uploadcore.xml;

public class XMLConstant {
    /**
     * The declared ISO-8859-1 encoding means any text written after this header must be encoded in
     * that charset to match it.
     */
    public static String xmlHeader = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>";
    public static String response = "response";
    public static String status = "status";
    public static String uploadInfo = "uploadInfo";
    public static String statusCode = "statusCode";
    public static String statusText = "statusText";
    public static String idFile = "idFile";
    public static String fileName = "fileName";
    public static String part = "part";
    public static String total = "total";
}
