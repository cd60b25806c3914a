package jetbrains.youtrack.gaprest.db

interface EnumDatabaseEntity {
    /**
     * The name of the property that holds the constant's name.
     */
    val enumConstantName: String
}
