// Backend stand-in for tests and the start: Articles, search and pay (issue 12).
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
package backend;

final class ArticleApi {

	private ArticleApi() {
	}

	static void routes() {
	}
}
