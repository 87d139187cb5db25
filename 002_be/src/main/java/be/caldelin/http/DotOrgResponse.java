package be.caldelin.http;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

/**
 * Every response from the server will result in this object.<br>
 * The constructor accepts the url and a key-value pair with the data.<br>
 * The flow is : 
 * <ol>
 * <li> send POST-request
 * <li> receive json string in the response var of this object
 * </ol>
 *
 */
public class DotOrgResponse {
    /**
     * error is 1 only after an IOException. In that case response stays null and empty stays true.
     */
    public int error=0;
	protected String response;
	protected boolean empty = true;
	
	public DotOrgResponse(String url){
		try {
			HttpRequest r = new HttpRequest(new URL(GPUPerfDB.BASE_url+url));		
			try {
				HttpResponse response = r.post();
				this.response = response.toString();
				// A reply of three characters or fewer counts as empty, e.g. "[]" or "{}".
				if (this.response!=null && this.response.length()>3)
					this.empty = false;
			} finally {
				r.close();
			}
		} catch (IOException e) {
			error = 1;
			System.err.println("Error in accessing website "+GPUPerfDB.BASE_url+url+": "+e);
		}		
	}
	/**
	 * Pass the key - value pairs that need to be posted
	 * @param url
	 * @param postVal
	 */
	public DotOrgResponse(String url, Map<String, String> postVal){
		try {
			// url is appended to BASE_url, so callers pass only the path and query part.
			HttpRequest r = new HttpRequest(new URL(GPUPerfDB.BASE_url+url));
			try {
				r.setPostValues(postVal);
				HttpResponse response = r.post();
				this.response = response.toString();
				if (this.response!=null && this.response.length()>3)
					this.empty = false;
			} finally {
				r.close();
			}
		} catch (IOException e) {
			error=1;
			System.err.println("Error in accessing website "+GPUPerfDB.BASE_url+url+": "+e);
		}		

	}
}
