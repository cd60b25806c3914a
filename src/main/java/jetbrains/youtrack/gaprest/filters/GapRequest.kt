package jetbrains.youtrack.gaprest.filters

import javax.servlet.http.HttpServletRequest

import jetbrains.youtrack.spring.controller.BaseApplication

/**
 * The HTTP request being served, or null outside of one.
 */
val gapRequest: HttpServletRequest?
    get() = BaseApplication.getRequest()
