// Stand-in for the embedded entity database's session entities (jetbrains.exodus.database).
package jetbrains.exodus.database

import jetbrains.exodus.entitystore.Entity

interface TransientEntity : Entity
