/*
 * A checked exception that carries a public, mutable integer error code.
 */
package com.itextpdf.error;

public class CodedException extends Exception {
    public int errorCode;


}
