/*
 * Error body that adds a localized documentation link label and a documentation path to the error
 * and description held by ApiError; properties that are null are left out of the serialized JSON.
 */
package jetbrains.youtrack.gaprest.exception

import com.fasterxml.jackson.annotation.JsonInclude
import jetbrains.gap.resource.error.ApiError

@JsonInclude(JsonInclude.Include.NON_NULL)
open class DocumentationLinkProvidedApiError(error: String = "",
                                             error_description: String = "",
                                             val documentation_link_label: String,
                                             val documentation_path: String) : ApiError(error, error_description) {
    /**
     * Equal only to an object of exactly the same runtime class whose ApiError part is equal and
     * whose label and path match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as DocumentationLinkProvidedApiError

        if (documentation_link_label != other.documentation_link_label) return false
        if (documentation_path != other.documentation_path) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Each step adds 31 times the running value plus the field hash to itself, so the result
        // becomes 32*result + hash; e.g. super hash 1 and label hash 2 give 1 + 31 + 2 = 34.
        result += result.times(31) + documentation_link_label.hashCode()
        result += result.times(31) + documentation_path.hashCode()
        return result
    }
}
