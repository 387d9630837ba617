package org.obbetec.htc.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the compute grid's request factory. It makes requests that run
 * on this machine (see IRequest) and answers for the requests it started in
 * this process, by job id.
 */
public class RequestFactory {

	/** Submitted requests by job id. */
	private static Map requests = new HashMap();

	/** @return a new, empty request */
	public static IRequest newRequest() {
		return new LocalRequest();
	}

	/**
	 * @return the request with that job id, if this process started it; else
	 *         null
	 */
	public static synchronized IRequest getRequest(long id) {
		return (IRequest) requests.get(Long.valueOf(id));
	}

	static synchronized void register(IRequest request) {
		requests.put(Long.valueOf(request.getId()), request);
	}
}
