/*
 * Converts a Retrofit response body holding a property list into a HashMap: the stream is read
 * fully with Okio, parsed by dd-plist and turned into plain Java objects, with dictionaries
 * becoming HashMaps, arrays Object[] and data byte[]. Read and parse errors are only logged; the
 * null result then surfaces as one IllegalStateException, and a root that is not a dictionary
 * fails the cast.
 */
package com.quarito.promo;

import android.support.annotation.Nullable;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okio.Okio;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Tells Retrofit how to parse PLISTs into HashMaps
 */
class PlistConverter implements Converter {

	@Override
	public HashMap fromBody(TypedInput body, java.lang.reflect.Type type) throws ConversionException {
		InputStream in = null;
		NSObject parsedPlist = null;
		try {
			in = body.in();
			// Read whole first: dd-plist's parse(InputStream) stops at the first short read of a
			// network stream.
			parsedPlist = PropertyListParser.parse(Okio.buffer(Okio.source(in)).readByteArray());
		} catch (IOException e) {
			L.e("While closing input stream", e);
		} catch (Exception e) {
			L.e("Parsing exception", e);
		} finally {
			// Closed on every path, including after a parse failure.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					L.e("While closing input stream", e);
				}
			}
		}

		if (parsedPlist == null) {
			throw new IllegalStateException("object is null");
		}

		return (HashMap) parsedPlist.toJavaObject();
	}

	@Nullable
	@Override
	public TypedOutput toBody(Object object) {
		return null;
	}
}
