// Backend stand-in for tests and the start: The Message tab: member basics, comments and likes received (issue 11).
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
package backend;

final class ChatApi {

	private ChatApi() {
	}

	static void routes() {
	}
}
