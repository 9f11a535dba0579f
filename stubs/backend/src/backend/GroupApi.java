// Backend stand-in for tests and the start: Groups and activities (issue 9).
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
package backend;

final class GroupApi {

	private GroupApi() {
	}

	static void routes() {
	}
}
