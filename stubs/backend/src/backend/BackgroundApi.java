// Backend stand-in for tests and the start: Background jobs: crash logs and client logs (issue 13).
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
package backend;

final class BackgroundApi {

	private BackgroundApi() {
	}

	static void routes() {
	}
}
