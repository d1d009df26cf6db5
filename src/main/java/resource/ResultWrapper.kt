package resource

enum class ResultStatus { LOADING, SUCCESS, FAILED }

/** One step of a request: its status, the request itself as data, and the error when it failed. */
class ResultWrapper(val status: ResultStatus, val data: Any? = null, val error: Throwable? = null)
