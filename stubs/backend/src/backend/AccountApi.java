// Backend stand-in for tests and the start: Account jobs: register, reset and change the password, feedback, the login task (issue 5).
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
package backend;

final class AccountApi {

	private AccountApi() {
	}

	static void routes() {
	}
}
