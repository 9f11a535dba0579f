// Backend stand-in for tests and the start: The Find tab and the social feed: banners, specials, posts, likes, comments, follows (issue 8).
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
package backend;

final class FeedApi {

	private FeedApi() {
	}

	static void routes() {
	}
}
