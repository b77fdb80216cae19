/*
 * Base for result callbacks: subclasses override call(String) to get result text, and both
 * defaults do nothing.
 */
package jdp.server;

import java.util.concurrent.Callable;

public abstract class CommandResultCallable implements Callable<String> {
	
	@Override
	public String call() throws Exception{
		return null;
	}
	
	public void call(String result) throws Exception{
	}
}
