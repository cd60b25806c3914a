// Stand-in for the embedded entity database's environment (jetbrains.exodus.env).
package jetbrains.exodus.env

class EnvironmentConfig {
    @Volatile
    var envIsReadonly = false
}

class Environment {
    val environmentConfig = EnvironmentConfig()
}

class ReadonlyTransactionException(message: String = "Can't modify data in read-only transaction") : RuntimeException(message)
