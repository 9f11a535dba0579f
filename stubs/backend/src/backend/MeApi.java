// Backend stand-in for tests and the start: The Me tab: my page, profile, follow lists, favourites, tasks and points, photos (issue 6).
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
package backend;

final class MeApi {

	private MeApi() {
	}

	static void routes() {
	}
}
