; two expressions
(add 1 2)
"done"
