// Stand-in for the host application's REST framework JSON binding (jetbrains.gap.resource.pojo).
package jetbrains.gap.resource.pojo

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.BeanDescription
import com.fasterxml.jackson.databind.DeserializationConfig
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.node.ObjectNode
import javax.ws.rs.ext.ContextResolver
import jetbrains.gap.resource.Entity
import org.reflections.Reflections
import org.reflections.util.ConfigurationBuilder

class ObjectMapperResolver : ContextResolver<ObjectMapper> {
    private val mapper = ObjectMapper().registerModule(SimpleModule().setDeserializerModifier(object : BeanDeserializerModifier() {
        override fun modifyDeserializer(config: DeserializationConfig, beanDesc: BeanDescription, deserializer: JsonDeserializer<*>) =
                if (Entity::class.java.isAssignableFrom(beanDesc.beanClass)) EntityDeserializer(beanDesc.beanClass, deserializer) else deserializer
    }))

    override fun getContext(type: Class<*>?): ObjectMapper = mapper
}

// Reads an entity as the class its "$type" names, else as the declared class, and records the given fields.
private class EntityDeserializer(private val declared: Class<*>, private val byDeclaredType: JsonDeserializer<*>) :
        StdDeserializer<Entity>(declared), ResolvableDeserializer {

    override fun resolve(ctxt: DeserializationContext) {
        (byDeclaredType as? ResolvableDeserializer)?.resolve(ctxt)
    }

    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Entity {
        val tree = p.codec.readTree<ObjectNode>(p)
        val typeName = tree.get("\$type")?.asText()
        val clazz = if (typeName == null) declared else EntityTypeResolver.resolve(typeName)
                ?: throw IllegalArgumentException("Unknown entity type $typeName")
        val deserializer = if (clazz == declared) byDeclaredType else ctxt.findRootValueDeserializer(ctxt.constructType(clazz))
        val treeParser = tree.traverse(p.codec)
        treeParser.nextToken()
        val entity = deserializer.deserialize(treeParser, ctxt) as Entity
        entity.markProvided(tree.fieldNames().asSequence().asIterable())
        return entity
    }
}

object EntityTypeResolver {
    private val types = mutableMapOf<String, Class<out Entity>>()

    fun scan(configure: ConfigurationBuilder.() -> Unit) {
        Reflections(ConfigurationBuilder().apply(configure)).getSubTypesOf(Entity::class.java).forEach { types[it.name] = it }
    }

    fun resolve(typeName: String): Class<out Entity>? = types[typeName]
}

class FieldException(val error: String, val description: String, val field: String) : RuntimeException(description)

class GapNullPropertyException(val field: String, val clazz: Class<*>?) :
        RuntimeException("Property ${clazz?.simpleName}.$field is not provided")

@Suppress("UNCHECKED_CAST")
fun <T : Entity> T.sourceClazz(): Class<T> = javaClass
