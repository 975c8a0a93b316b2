/*
 * Writes and reads one object per file with Java serialization. Callers pass a File as
 * streamHolder; any other type throws ClassCastException.
 */
package com.privilin.common.cache.engine;

import com.privilin.common.cache.engine.behavior.IElementSerializer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java 序列化，streamHolder 为文件（File）
 */
public class ElementSerializer implements IElementSerializer {

	public boolean serialize(Serializable obj, Object streamHolder)
			throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(
				new BufferedOutputStream(new FileOutputStream((File) streamHolder)));
		try {
			out.writeObject(obj);
		} finally {
			// Closing flushes the buffer, so the file is complete only after close.
			out.close();
		}
		// Always reports true; failures surface as IOException instead.
		return true;
	}

	public Object deSerialize(Object streamHolder) throws IOException {
		ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(
				new FileInputStream((File) streamHolder)));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			// ClassNotFoundException is turned into an IOException so callers handle a single
			// exception type.
			throw new IOException(e.toString());
		} finally {
			// The file is closed on every path, including a failed read.
			in.close();
		}
	}
}
