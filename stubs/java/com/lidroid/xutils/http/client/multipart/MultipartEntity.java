// Stand-in for xUtils 2.x com.lidroid.xutils.http.client.multipart.MultipartEntity (the SDK is not
// served as a package); the multipart body is written by httpmime.
package com.lidroid.xutils.http.client.multipart;

/** A multipart/form-data HttpEntity; parts are added with addPart(String, ContentBody). */
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	public MultipartEntity() {
		super();
	}
}
