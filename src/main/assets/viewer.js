function getHTML(_withQuote) {
    var html = document.body.innerHTML;
    return _withQuote ? '<br><blockquote>' + html + '</blockquote>' : html;
}
