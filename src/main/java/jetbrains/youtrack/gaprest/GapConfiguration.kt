/*
 * Registers one ObjectMapperResolver bean, built with its default constructor, in the Spring
 * application context.
 */
package jetbrains.youtrack.gaprest

import jetbrains.gap.resource.pojo.ObjectMapperResolver

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class GapConfiguration {
  @Bean
  open fun objectMapperResolver(): ObjectMapperResolver {
    return ObjectMapperResolver()
  }
}
