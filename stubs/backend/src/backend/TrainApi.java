// Backend stand-in for tests and the start: The Train tab and courses: the plan, the course hub, details, comments, training (issue 7).
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
package backend;

final class TrainApi {

	private TrainApi() {
	}

	static void routes() {
	}
}
