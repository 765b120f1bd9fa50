// Stand-in for the ArchHelpers library (jahirfiquitiva.libs.archhelpers), which no registry here
// serves: only the members that the app calls.
package jahirfiquitiva.libs.archhelpers.viewmodels

abstract class ItemViewModel<in Parameter, Result> {
    var data: Result? = null
        private set

    abstract val isOldDataValid: Boolean

    protected abstract fun internalLoad(param: Parameter?): Result?

    fun loadData(param: Parameter?) {
        data = internalLoad(param)
    }
}
