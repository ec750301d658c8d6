package app

/**
 * The kind of a balance transaction, as the server names it.
 */
enum class TransactionType {
    payment, charge, bonus, refund, transfer, other
}
