/*
 * Empty AbstractMethodError subtype that adds only a fixed serialization id.
 */
package com.privilin.cnrvideo.util;

public class FlagError extends AbstractMethodError {
	private static final long serialVersionUID = -53744917582825288L;
}
