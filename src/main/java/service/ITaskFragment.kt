package service

interface ITaskFragment {
    fun refresh()
}
