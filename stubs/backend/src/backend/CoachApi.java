// Backend stand-in for tests and the start: Coaches, appointments and customized plans (issue 10).
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
package backend;

final class CoachApi {

	private CoachApi() {
	}

	static void routes() {
	}
}
