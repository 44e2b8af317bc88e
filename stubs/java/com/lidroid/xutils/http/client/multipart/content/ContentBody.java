// Stand-in for xUtils 2.x com.lidroid.xutils.http.client.multipart.content.ContentBody (the SDK is
// not served as a package); a part body as httpmime writes it.
package com.lidroid.xutils.http.client.multipart.content;

public interface ContentBody extends org.apache.http.entity.mime.content.ContentBody {
}
