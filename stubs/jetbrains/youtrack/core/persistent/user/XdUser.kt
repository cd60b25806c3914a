// Stand-in for the host application's user entity (jetbrains.youtrack.core.persistent.user).
package jetbrains.youtrack.core.persistent.user

open class XdUser
