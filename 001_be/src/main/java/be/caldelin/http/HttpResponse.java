package be.caldelin.http;

/** The answer to an {@link HttpRequest}: its body as text. */
public class HttpResponse {
	private final String body;

	HttpResponse(String body) {
		this.body = body;
	}

	/** @return the body of the answer */
	@Override
	public String toString() {
		return body;
	}
}
