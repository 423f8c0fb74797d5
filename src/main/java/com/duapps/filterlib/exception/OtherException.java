package com.duapps.filterlib.exception;

/**
 * An image could not be decoded, processed or written for a reason other than a full card.
 */
public class OtherException extends Exception {
}
