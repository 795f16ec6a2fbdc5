/*
 * Status code plus body; the default -1 status with a null body marks a request that got no HTTP
 * status.
 */
package com.dorbevex.android.internal.network;

public class Response
{

	private int statusCode = -1;
	Object body = null;

	Response()
	{}

	int getStatusCode()
	{
		return statusCode;
	}

	Object getBody()
	{
		return body;
	}

	Response(int status, Object response)
	{
		this.statusCode = status;
		this.body = response;
	}
}
