/*
 * Gathers every REST exception mapper: a fixed list built at construction, plus any mappers Spring
 * injects through setMappers. Each mapper that declares interceptedClasses is also indexed in
 * interceptedMappers under those classes. The init block runs before Spring calls setMappers.
 * Injected mappers are therefore appended after the fixed ones, and they replace any map entry for
 * a class already claimed.
 */
package jetbrains.youtrack.gaprest.mappers

import jetbrains.youtrack.gaprest.exception.DocumentationLinkExceptionMapper
import jetbrains.youtrack.gaprest.exception.LocalizedClientExceptionMapper
import jetbrains.youtrack.gaprest.exception.LocalizedFieldExceptionMapper

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
open class MappersContainer {
    private val hardcodedMappers = mutableListOf<YouTrackGapExceptionMapper>(
        DefaultExceptionMapper(),
        EOFExceptionExceptionMapper(),
        LocalizedClientExceptionMapper(),
        WebAppExceptionMapper(),
        LogicExceptionMapper(),
        LocalizedLogicExceptionMapper(),
        RuntimeExceptionMapper(),
        IllegalArgumentExceptionMapper(),
        ReadOnlyEntityStoreExceptionMapper(),
        JsonProcessingExceptionMapper(),
        JsonMappingExceptionMapper(),
        ConstraintsValidationExceptionMapper(),
        RequiredPropertyUndefinedExceptionMapper(),
        LocalizedFieldExceptionMapper(),
        FieldExceptionMapper(),
        GapNullPropertyExceptionMapper(),
        SimplePropertyValidationExceptionMapper(),
        QueryStringParsingExceptionMapper(),
        DocumentationLinkExceptionMapper()
    )

    /**
     * Holds one mapper per exception class; a later registration for the same class replaces the
     * earlier one.
     */
    val interceptedMappers = mutableMapOf<Class<*>,YouTrackGapExceptionMapper>()

    init {
        hardcodedMappers.forEach { addIntercepted(it) }
    }

    val mappers : Collection<YouTrackGapExceptionMapper>
        get() = hardcodedMappers


    @Autowired
    fun setMappers(value : Collection<YouTrackGapExceptionMapper>) {
        value.forEach {
            hardcodedMappers.add(it)
            addIntercepted(it)
        }
    }

    /**
     * Mappers whose interceptedClasses is null, which is the interface default, stay in the list
     * but are left out of the map.
     */
    private fun addIntercepted(mapper: YouTrackGapExceptionMapper) {
        mapper.interceptedClasses?.forEach {
            interceptedMappers[it] = mapper
        }
    }
}
