package com.ralrelix.internal.services;

import com.zalsavo.faar.service.ResultCallback;

public final class BlockingResult<T> implements ResultCallback<T>
{
	T result;
	Exception error;
	boolean done;

	@Override
	public final synchronized void setResult(T result)
	{
		this.result = result;
		this.done = true;
		this.notifyAll();
	}

	@Override
	public final synchronized void setError(int status, String message)
	{
		this.error = new Exception("Failed - "
				+ "status code: " + status
				+ "   error message: " + message);
		this.done = true;
		this.notifyAll();
	}

	public final synchronized T awaitResult() throws Exception
	{
		// If we just wait() without checking for done, we could miss the notifyAll() in {@link #setResult(Object)}
		while (!this.done)
		{
			this.wait();
		}
		if (this.error != null) throw this.error;
		return this.result;
	}
}
