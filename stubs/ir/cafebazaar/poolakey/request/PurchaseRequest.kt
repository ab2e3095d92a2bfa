// Stand-in for the store billing SDK's purchase request.
package ir.cafebazaar.poolakey.request

class PurchaseRequest(val productId: String, val payload: String?)
