// Stand-in for the host application's REST framework errors (jetbrains.gap.resource.error).
package jetbrains.gap.resource.error

open class ApiError(val error: String? = null,
                    val error_description: String? = null,
                    val error_developer_message: String? = null,
                    val fieldName: String? = null,
                    val children: List<ApiError>? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiError) return false
        return error == other.error && error_description == other.error_description &&
                error_developer_message == other.error_developer_message && fieldName == other.fieldName &&
                children == other.children
    }

    override fun hashCode() = listOf(error, error_description, error_developer_message, fieldName, children).hashCode()
}

class BadEntityTypeException(val actual: Class<*>, val expected: Class<*>, message: String) : RuntimeException(message)
